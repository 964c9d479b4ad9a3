/*
 * Registers a conversation provider for the "customer_service" type through its annotation, with
 * every behaviour taken from BaseConversationProvider.
 */
package com.valtarix.moa.im.ui.provider;

import com.valtarix.moa.im.data.ConversationProviderTag;
import com.valtarix.moa.im.data.UIConversation;

@ConversationProviderTag(conversationType="customer_service", portraitPosition=1)
public class CustomerServiceConversationProvider extends BaseConversationProvider
    implements MessageProvider.MediaPathResolver<UIConversation>
{
}
