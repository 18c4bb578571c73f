package co.quadano.sdk.chat.util;

import co.quadano.sdk.utils.RecyclerSectionItemDecoration;

/**
 * Section headers of the LTE device and country lists; the same sections as
 * RecyclerSectionItemDecoration.
 */
public class LTERecyclerHeaderSection {

    public interface SectionCallback extends RecyclerSectionItemDecoration.SectionCallback {
    }
}
