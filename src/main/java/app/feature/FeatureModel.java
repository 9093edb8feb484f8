/*
 * FyiModel subclass whose implementations must supply a Disclosure through getBaseModel.
 */
package app.feature;

public abstract class FeatureModel extends feature.fyi.lib.model.FyiModel {

	public abstract Disclosure getBaseModel();

}
