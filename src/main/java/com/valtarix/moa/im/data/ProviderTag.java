package com.valtarix.moa.im.data;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 消息展示方式：一个消息 provider 负责哪种消息内容，以及消息列表如何摆放它。
 * ImManager.registerMessageProvider 按 messageContent 登记 provider。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProviderTag {
    /** 该 provider 负责的消息内容类型 */
    Class<? extends MessageContent> messageContent();

    /** 是否显示头像 */
    boolean showPortrait() default true;

    /** 是否居中显示 */
    boolean centerInHorizontal() default false;

    /** 是否隐藏该消息 */
    boolean hide() default false;

    /** 发送失败时是否显示警告 */
    boolean showWarning() default true;

    /** 发送中是否显示进度 */
    boolean showProgress() default true;

    /** 摘要前是否带发送者名字 */
    boolean showSummaryWithName() default true;
}
