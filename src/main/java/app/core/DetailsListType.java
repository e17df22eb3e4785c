/*
 * Captures the generic type List<GpDetail> so Gson can read that list type.
 */
package app.core;

import java.util.List;

import com.google.gson.reflect.TypeToken;

import model.GpDetail;

public final class DetailsListType extends TypeToken<List<GpDetail>> {
}
