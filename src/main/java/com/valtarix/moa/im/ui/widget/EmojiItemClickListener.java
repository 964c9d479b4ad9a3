/*
 * Turns a tap on an emoji grid cell into emoji text and passes it to the EmojiPanel's selection
 * listener. The panel's current page is used to find the emoji in EmojiManager's list.
 */
package com.valtarix.moa.im.ui.widget;

import android.view.View;
import android.widget.AdapterView;

import com.valtarix.moa.im.data.EmojiItem;
import com.valtarix.moa.im.utils.EmojiManager;

import java.util.List;

class EmojiItemClickListener implements AdapterView.OnItemClickListener {

    final EmojiPanel pager;

    EmojiItemClickListener(EmojiPanel pager) {
        this.pager = pager;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String content = null;
        // Each page holds 20 emojis, so position 5 on page 2 maps to index 45.
        int index = this.pager.currentPage * 20 + position;
        // The cell after the 20 emojis of a page is the delete key.
        if (position == 20) {
            content = "/DEL";
        } else {
            List<EmojiItem> emojis = EmojiManager.getEmojis();
            // Cells past the end of the list act as delete only on the last page; elsewhere
            // content stays null and the listener receives null.
            if (index >= emojis.size()) {
                if (this.pager.currentPage == this.pager.pageCount - 1)
                    content = "/DEL";
            } else {
                content = emojis.get(index).getText();
            }
        }
        if (this.pager.listener != null)
            this.pager.listener.onEmojiSelected(content);
    }
}
