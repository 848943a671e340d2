package lizard;

/**
 * The skin's default settings.
 */
class SkinModel {
  /** The photo data shown by default: one metadata field a line, as ui.listMetadataHint names them. */
  String photoDataTemplate = "originalDate\ncamera\nlens\nfocalLength\nexposureTime\naperture\niso\ndimensions\nfileSize";
}
