/*
 * Sets up the messaging layer once per instance and connects a logged-in account. The constructor
 * runs init, which first registers the image and file input plugins for private, customer-service,
 * group and chatroom conversations and then clears the private and group conversations through
 * RongIM. connectIM comes after construction: it installs receive, recall and connection-status
 * listeners, adds read-receipt and read-status-sync listeners only when the matching boolean
 * resources are true, and then connects with the account's token. Each listener is built with this
 * module as an argument.
 */
package com.valtarix.moa.im;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.R;
import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.im.ui.provider.FileMessagePlugin;
import com.valtarix.moa.im.ui.provider.InputPlugin;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class IMModule {
    /**
     * Created lazily by getInstance; the constructor is public, so other instances can still be
     * built directly.
     */
    private static IMModule instance;
    /**
     * Bound to the main looper, so work posted on it runs on the UI thread; exposed through
     * getMainHandler.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    Context context;

    public IMModule(Context context) {
        this.context = context;
        init();
    }

    /**
     * Double-checked lazy creation: only the context from the first call is stored, and contexts
     * passed later are ignored.
     */
    public static IMModule getInstance(Context context) {
        if (instance == null) {
            synchronized (IMModule.class) {
                if (instance == null) {
                    instance = new IMModule(context);
                }
            }
        }
        return instance;
    }

    private void init() {
        registerMessageProviders();
        registerConversationTypes();
    }

    public Handler getMainHandler() {
		return mainHandler;
	}

	private void registerConversationTypes() {
        Conversation.ConversationType[] conversationTypes = new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP};
        // RongIM.clearConversations does nothing while ImManager.getInstance() is null, so this
        // step depends on ImManager already existing.
        RongIM.getInstance().clearConversations(conversationTypes);
    }

    private void registerMessageProviders() {
        // One array of two plugins, image then file, shared by all four conversation types below;
        // RongIM throws IllegalArgumentException for a null array.
        InputPlugin.TextInputPlugin[] imagePlugin = new InputPlugin.TextInputPlugin[]{
        		new com.valtarix.moa.im.ui.provider.ImagePlugin(ImManager.getInstance()), 
        		new FileMessagePlugin(ImManager.getInstance())};
        RongIM.setConversationProviders(Conversation.ConversationType.PRIVATE, imagePlugin);
        RongIM.setConversationProviders(Conversation.ConversationType.CUSTOMER_SERVICE, imagePlugin);
        RongIM.setConversationProviders(Conversation.ConversationType.GROUP, imagePlugin);
        RongIM.setConversationProviders(Conversation.ConversationType.CHATROOM, imagePlugin);
    }

    public void connectIM(final AccountData data) {
        // Without an account or with an invalid login, no listener is installed and no connection
        // is attempted.
        if (data == null || !data.isValidLogin()) {
            return;
        }

        RongIMClient.setOnReceiveMessageListener(new ReceiveMessageListener(this, data));
        boolean showReadStatus = false;
        try {
            // A missing resource leaves the flag false, so read receipts stay off rather than the
            // exception escaping.
            showReadStatus = ImManager.getInstance().getResources().getBoolean(R.bool.rc_read_receipt);
        } catch (Resources.NotFoundException e) {
            QLog.e("MOA_IMModule", "rc_read_receipt not configure in rc_config.xml");
        }
        if (showReadStatus) {
            RongIMClient.setReadReceiptListener(new ReadReceiptListener(this));
        }
        
		boolean needSyncReadStatus = false;
		// Same fallback as above: a missing resource means no read-status sync listener.
		try {
			needSyncReadStatus = ImManager.getInstance().getResources()
					          .getBoolean(R.bool.rc_enable_sync_read_status);
		} catch (Resources.NotFoundException e) {
			 QLog.e("MOA_IMModule", "rc_enable_sync_read_status not configure in rc_config.xml");
		}
	
		if (needSyncReadStatus) {
			 RongIMClient.getInstance().setSyncConversationReadStatusListener(new SyncReadStatusListener(this));
		}
		
        // These listeners are installed before connect so they are already in place once the
        // connection attempt starts.
        RongIMClient.setRecallMessageListener(new RecallMessageListener(this));
        RongIMClient.setConnectionStatusListener(new ConnectionStatusListener(this, data));
        // Connects with the account's IM token; ConnectCallback receives the outcome.
        RongIMClient.connect(data.imtoken, new ConnectCallback(this));
    }
}
