// Stand-in for the skin-support library (not served): the interface of views that re-colour themselves on a skin change.
package skin.support.widget;

public interface SkinCompatSupportable {

    /** Reads this view's colours again from SkinCompatResources. */
    void applySkin();
}
