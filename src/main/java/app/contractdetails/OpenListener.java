package app.contractdetails;

import zenralio.shared.activity.base.ActivityBaseHolder;

/**
 * The wait of a contract details section while the contract it opens loads: it starts with the
 * opener's timeout and stops when the contract opens or the wait ends.
 */
public class OpenListener extends ActivityBaseHolder.MdRequestHourglassState {
}
