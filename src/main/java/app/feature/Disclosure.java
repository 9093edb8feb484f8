package app.feature;

/** The disclosure a feature model is based on (see FeatureModel.getBaseModel). */
public interface Disclosure {
}
