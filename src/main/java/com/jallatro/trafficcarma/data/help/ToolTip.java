package com.jallatro.trafficcarma.data.help;

import com.jallatro.trafficcarma.data.DataObject;
import com.jallatro.trafficcarma.data.IIdentifiable;

/**
 * A help tip, identified by the ordinal of its HelpService.Tips; dismissed once the user closed it.
 */
public class ToolTip extends DataObject implements IIdentifiable<Integer> {
    private static final long serialVersionUID = 1L;

    public int id;
    public boolean dismissed;

    public ToolTip(int id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return id;
    }
}
