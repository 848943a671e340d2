package lizard;

/**
 * SlideshowSettings under its older name; the auto-pano row layout and the warning handlers read
 * its fields and owner.
 */
class Gui$2$27 extends SlideshowSettings {
  final Gui$2 owner;
  Gui$2$27(final Gui$2 owner) {
    super(owner);
    this.owner = owner;
  }
}
