// Stand-in for StatelessSection of sectionedrecyclerviewadapter 1.x (io.github.luizgrp), which is not served
// here: a Section built from layout ids.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {

    public StatelessSection(int headerResourceId, int footerResourceId, int itemResourceId) {
        super(headerResourceId, footerResourceId, itemResourceId);
    }

    public StatelessSection(int headerResourceId, int itemResourceId) {
        super(headerResourceId, null, itemResourceId);
    }
}
