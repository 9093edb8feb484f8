package feature.fyi.lib.model;

/** Base of the notification (FYI) models; a feature model extends it. */
public abstract class FyiModel {
}
