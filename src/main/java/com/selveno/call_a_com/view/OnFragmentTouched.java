package com.selveno.call_a_com.view;

import com.selveno.call_a_com.Chat.Fragment.BroadcastChattingPageFragment;

/**
 * Told where a touch landed on the broadcast chat page, so the page can be closed with an
 * unreveal from that point.
 */
public interface OnFragmentTouched {
    void onFragmentTouched(BroadcastChattingPageFragment fragment, float x, float y);
}
