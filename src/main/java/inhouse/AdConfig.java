package inhouse;

/** One in-house ad as initialize configures it: the advertised package and its second value
 * (the video FullscreenActivity plays). */
public record AdConfig(String packageName, String displayName) {
}
