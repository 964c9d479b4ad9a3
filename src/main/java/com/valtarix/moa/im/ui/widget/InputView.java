/*
 * Builds the chat input bar from rc_wi_input and sends its clicks through small listener classes
 * that each take this view. The extension area below the field holds at most one panel at a time:
 * the emoji panel, created on first use, or the plugin grid, created by the first setPlugins call.
 * panelType and panelData record which panel is open; showPanel switches between them and collapse
 * closes them. PluginAdapter draws grid cells from the plugins list, and a chosen emoji is written
 * into the text field through onEmojiSelected.
 */
package com.valtarix.moa.im.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.provider.InputPlugin;
import com.valtarix.moa.im.utils.EmojiManager;

import io.rong.imlib.model.CustomServiceMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat input bar (layout rc_wi_input): the text field, the send button, the emoji and plugin
 * toggles, and below them the extension area that shows the emoji panel or the plugin grid. Clicks
 * on the send button and the text field (and, in robot-first customer service, on the service
 * switch) go to clickListener, which the hosting fragment sets.
 */
public class InputView extends LinearLayout implements EmojiPanel.OnEmojiSelectedListener {
    public interface OnServiceClickListener {
        void onServiceClick(View view);
    }

    static final int PANEL_NONE = 0;
    static final int PANEL_EMOJI = 1;
    static final int PANEL_PLUGINS = 2;

    /**
     * Null until setInputClickListener is called.
     */
    View.OnClickListener clickListener;
    OnServiceClickListener serviceListener;
    /**
     * Stored by setCustomServiceMode for the service switch's listener to read; it is null before
     * that call.
     */
    CustomServiceMode serviceMode;
    /** The panel open in the extension area (PANEL_*), and its view. */
    int panelType = PANEL_NONE;
    View panelData;
    private EditText editText;
    private View serviceSwitch;
    private ViewGroup extensionView;
    private View emojiView;
    private GridView pluginGrid;
    /**
     * The grid's data; PluginAdapter reads it directly, so it is only changed in setPlugins, which
     * then notifies the adapter.
     */
    private final List<InputPlugin.TextInputPlugin> plugins = new ArrayList<>();

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.rc_wi_input, this);
        editText = (EditText) findViewById(R.id.rc_edit_text);
        serviceSwitch = findViewById(R.id.rc_switcher);
        extensionView = (ViewGroup) findViewById(R.id.rc_input_extension);
        findViewById(R.id.rc_send).setOnClickListener(new InputViewClickListener(this));
        editText.setOnClickListener(new InputViewClickListener(this));
        findViewById(R.id.rc_switcher1).setOnClickListener(new ToggleClickListener(this));
        findViewById(R.id.rc_input_switch).setOnClickListener(new MenuClickListener(this));
        serviceSwitch.setOnClickListener(new CustomServiceClickListener(this));
        // Both start hidden. The area opens only through showPanel, and the switch appears only
        // through setCustomServiceMode.
        extensionView.setVisibility(GONE);
        serviceSwitch.setVisibility(GONE);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setInputClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Shows the customer-service switch (only customer-service chats have it) and the mode it acts
     * in.
     */
    public void setCustomServiceMode(boolean customService, CustomServiceMode mode) {
        serviceSwitch.setVisibility(customService ? VISIBLE : GONE);
        serviceMode = mode;
    }

    /**
     * The plugins of the conversation, shown in the plugin grid; a tap on one goes to listener with
     * the plugin's position.
     */
    public void setPlugins(List<InputPlugin.TextInputPlugin> list, AdapterView.OnItemClickListener listener) {
        // The entries are copied into this view's own list, so later changes to the caller's list
        // do not reach the grid until the next setPlugins.
        plugins.clear();
        plugins.addAll(list);
        // The grid is built once, added hidden to the extension area, and given its adapter. Later
        // calls only refresh its data.
        if (pluginGrid == null) {
            pluginGrid = (GridView) LayoutInflater.from(getContext()).inflate(R.layout.rc_plugin_gridview, extensionView, false);
            pluginGrid.setAdapter(new PluginAdapter());
            pluginGrid.setVisibility(GONE);
            extensionView.addView(pluginGrid);
        }
        // The item listener is replaced on every call, and the adapter is told to reread plugins.
        pluginGrid.setOnItemClickListener(listener);
        ((BaseAdapter) pluginGrid.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Toggles the panel that trigger stands for (the emoji toggle: emojis; any other: plugins).
     * openType and openPanel are the panel open now: it is hidden first, and a second tap on the
     * same toggle leaves the area closed and brings the keyboard back.
     */
    void showPanel(View trigger, int openType, View openPanel) {
        int type = trigger.getId() == R.id.rc_switcher1 ? PANEL_EMOJI : PANEL_PLUGINS;
        if (openPanel != null) {
            // The open panel is hidden before anything else, so switching from one panel to the
            // other leaves only the new one visible.
            openPanel.setVisibility(GONE);
        }
        if (type == openType) {
            collapse();
            // The field takes focus first, because the keyboard is shown for a focused view.
            editText.requestFocus();
            inputMethod().showSoftInput(editText, 0);
            return;
        }
        View panel = type == PANEL_EMOJI ? emojiPanel() : pluginGrid;
        // The plugin grid is null until setPlugins has run. The plugin toggle then just closes the
        // area.
        if (panel == null) {
            collapse();
            return;
        }
        // The keyboard is hidden so the panel takes its place below the field.
        inputMethod().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        panel.setVisibility(VISIBLE);
        extensionView.setVisibility(VISIBLE);
        panelType = type;
        panelData = panel;
    }

    /**
     * Closes the extension area; answers whether it was open (a back press closes it first).
     */
    public boolean collapse() {
        // Read before the fields are reset, so the answer reflects the state on entry.
        boolean open = panelType != PANEL_NONE;
        if (panelData != null) {
            panelData.setVisibility(GONE);
        }
        extensionView.setVisibility(GONE);
        panelType = PANEL_NONE;
        panelData = null;
        return open;
    }

    private View emojiPanel() {
        if (emojiView == null) {
            // The emoji panel is built into a FrameLayout that is added to the extension area once
            // and cached in emojiView.
            FrameLayout frame = new FrameLayout(getContext());
            new EmojiPanel(frame).setListener(this);
            extensionView.addView(frame);
            emojiView = frame;
        }
        return emojiView;
    }

    private InputMethodManager inputMethod() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * "/DEL" deletes before the cursor as the keyboard's delete key does; an emoji code is put in
     * place of the selection, drawn as its picture.
     */
    @Override
    public void onEmojiSelected(String emojiText) {
        if ("/DEL".equals(emojiText)) {
            // A down and an up event are both sent, so the field sees one complete key press.
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        } else if (emojiText != null) {
            // Both ends are clamped to 0 for a field with no selection, and min and max order a
            // backwards selection. Example: selection end 5 and start 2 replace characters 2 to 5.
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            editText.getText().replace(Math.min(start, end), Math.max(start, end), EmojiManager.parseEmoji(emojiText));
        }
    }

    /**
     * Cells of the plugin grid (layout rc_wi_text_btn): the plugin's icon and title.
     */
    private class PluginAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the live list, which is why notifyDataSetChanged in setPlugins is enough to
            // refresh the grid.
            return plugins.size();
        }

        @Override
        public Object getItem(int position) {
            return plugins.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A reused cell gets its icon and title set again below, so no stale plugin shows.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.rc_wi_text_btn, parent, false);
            }
            InputPlugin.TextInputPlugin plugin = plugins.get(position);
            ((ImageView) convertView.findViewById(R.id.rc_icon)).setImageDrawable(plugin.getIcon(getContext()));
            ((TextView) convertView.findViewById(R.id.rc_title)).setText(plugin.getTitle(getContext()));
            return convertView;
        }
    }
}
