/*
 * Builds a Rule collection by adding the constructor's rules to the inherited a. clone creates an
 * empty instance and adds the same Rule references, so the rules are shared, not duplicated.
 */
package app.group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import w.i0_2;

public final class CompositeList extends i0_2<Rule> {

    public CompositeList(Rule... addedRules) {

        List<Rule> rules;
        rules = Arrays.asList(addedRules);
        a.addAll(rules);
    }

    @Override
    public CompositeList clone() {
        CompositeList compositeList;
        compositeList = new CompositeList();
        // A snapshot of the current elements taken before they are added to the new instance.
        List list =  Collections.unmodifiableList(new ArrayList<Object>(a));
        compositeList.a.addAll(list);
        return compositeList;
    }
}
