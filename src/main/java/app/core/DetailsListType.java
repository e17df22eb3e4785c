package app.core;

import java.util.List;

import app.model.GpDetail;

/**
 * Subclassing keeps List<GpDetail> in the generic superclass, where reflection can read it.
 */
public final class DetailsListType extends d7.a_2<List<GpDetail>> {
}
