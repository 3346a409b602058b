package inhouse;

/** One in-house ad as initialize configures it: the advertised package and the video that
 * FullscreenActivity plays. */
public record AdConfig(String packageName, String videoUrl) {
}
