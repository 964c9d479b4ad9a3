package com.valtarix.moa.im.ui.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.moa.im.data.UIMessage;

import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * 定义消息的显示方式，包括消息的 UI 表现形式与点击事件，以及消息的摘要。
 *
 * @param <T> 消息类型。
 */
public interface MessageProvider<T extends Parcelable> {

    /**
     * 创建显示消息内容的布局, 返回
     * {@link View}.
     *
     * @param context 当前的 {@link Context}.
     * @param group   父 {@link ViewGroup}.
     * @return 返回创建的 {@link View}.
     */
    public View createView( Context context, ViewGroup group );

    /**
     * 绑定 View 中的数据.
     *
     * @param v        在 createView(Context, ViewGroup) 方法中创建的 view.
     * @param position ListView 中绑定该数据的位置.
     * @param data     该消息 ViewHolder 绑定的消息对象.
     */
    public void bindView( View v, int position, T data );

    /**
     * 消息内容 ViewHolder。
     * <p/>
     *
     * @param <K> 消息类型的子类。
     */
    public abstract class BaseMessageProvider<K extends MessageContent> implements MessageProvider<UIMessage> {


        /**
         * 消息内容显示方式，转交给 bindContent。
         *
         * @param v        该消息 ViewHolder 对象。
         * @param position 该消息 ViewHolder 在 ListView 中的位置。
         * @param data     该消息 ViewHolder 绑定的消息对象。
         */
        @Override
        public final void bindView( View v, int position, UIMessage data ) {
            // Unchecked cast. The message content must be of the type K this provider is
            // registered for through ProviderTag's messageContent. Any other type fails with
            // ClassCastException once the subclass's bindContent receives it.
            bindContent( v, position, ( K ) data.getContent(), data );
        }


        /**
         * 消息内容显示方式。
         *
         * @param v        该消息 ViewHolder 对象。
         * @param position 该消息 ViewHolder 在 ListView 中的位置。
         * @param content  该消息 ViewHolder 绑定的消息对象。
         * @param data     该消息 ViewHolder 对象。
         */
        public abstract void bindContent( View v, int position, K content, UIMessage data );

        /**
         * 消息点击事件。
         *
         * @param v        触发点击的 View。
         * @param position 触发点击的 View 的位置。
         * @param content  该消息 ViewHolder 绑定的消息对象。
         * @param message  该消息 ViewHolder 对象。
         */
        public abstract void onClick( View v, int position, K content, UIMessage message );

        /**
         * 消息长按事件。
         *
         * @param v        触发点击的 View。
         * @param position 触发点击的 View 的位置。
         * @param content  该消息 ViewHolder 绑定的消息对象。
         * @param message  该消息 ViewHolder 对象。
         */
        public abstract void onLongClick( View v, int position, K content, UIMessage message );

        /**
         * 从消息到 Unicode 信息转换。
         * <p/>
         * 消息在会话界面之外显示、例如:会话列表，通知等等， 将通过此函数将消息转换成字符串后显示。
         *
         * @param content 消息实体。
         * @return 消息的文本信息。
         */
        public abstract Spannable getSummary( K content );
    }

    /**
     * 处理富媒体消息的接口.
     *
     * @param <T> 消息类型.
     */
    public interface MediaPathResolver<T extends Parcelable> extends MessageProvider<T> {
        /**
         * Implementations convert between stored paths, URIs and a JSON list of paths. The formats
         * are decided by each implementation.
         */
        public Uri getUri( String path );

        public String getPath( String uri );

        public List<String> getPaths( String json );
    }
}
