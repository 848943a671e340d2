package net.milenix.locationeditor;

/**
 * What JGoogleMap needs from the component that holds it: the map's settings, where a location
 * picked on the map goes, and the docking of the holder.
 */
public interface GoogleMapCompanion {

	/** Docks the holder back into its tab, or undocks it into a window of its own. */
	void setDocked(boolean docked);

	boolean isDocked();

	/** The key the map page loads the map service with. */
	String getAPIKey();

	/** The language of the map's texts, as an ISO code. */
	String getISOLanguage();

	/** Takes a location picked on the map, "lat,lng". */
	void setLocation(String location);

	/** Builds the map anew. */
	void resetMap();

}
