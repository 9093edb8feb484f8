package zenralio.activity.orders;

/**
 * The overnight trading schedule of a contract, as the server's JSON reply gives it (parsed with
 * gson by json.handler.JsonMessageHandler). The order ticket only passes it on to its overnight
 * banner.
 */
public class OvernightTradingScheduleResponse {
}
