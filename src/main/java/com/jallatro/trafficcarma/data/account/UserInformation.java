/*
 * A user record holding an id and a nested carma points object; both the id and the points count
 * may be null.
 */
package com.jallatro.trafficcarma.data.account;

import com.jallatro.trafficcarma.data.DataObject;

public class UserInformation extends DataObject {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public CarmaPoints carmaPoints;

    public static class CarmaPoints extends DataObject {
        private static final long serialVersionUID = 1L;

        public Integer points;
    }
}
