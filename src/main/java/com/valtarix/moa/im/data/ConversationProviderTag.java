package com.valtarix.moa.im.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 融云会话界面
 * [会话类型，头像显示位置，是否居中显示]
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConversationProviderTag {
    /** 会话类型名   */
    String conversationType() default "private";
    /** 头像显示位置   0：左边 1:右边   */
    int portraitPosition() default 1;
    /** 是否居中显示   */
    boolean centerInHorizontal() default false;
}
