/*
 * Stores items and hands each one, in the order added, to a callback.
 */
package br.com.torlavex.measure;

import java.util.ArrayList;
import java.util.List;

class CallbackList<L> {

    private List<L> items = new ArrayList<L>();

    public interface ItemCallback<L> {
        void accept(L object);
    }

    public void forEachItem(ItemCallback<L> callback) {
        // Walking a copy lets a callback call add mid-pass; new items join only the next pass.
        List<L> copy = new ArrayList<L>(items);
        for (L l : copy) {
            callback.accept(l);
        }
    }

    public void add(L listener) {
        items.add(listener);
    }


}
