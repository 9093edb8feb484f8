package interfaces;

/** A screen's helper that asks the server for the user's options capabilities before it goes on. */
public interface IOptionsUserCapabilitiesHelper {
    void requestOptionsCapabilities();
}
