/*
 * A click listener whose onClick does nothing; it is set on the evaluation message's text so that
 * a plain tap has no effect.
 */
package com.valtarix.moa.im.ui.provider;

import android.view.View;

class EmptyClickListener
    implements android.view.View.OnClickListener
{
    final EvaluateTextMessageItemProvider owner;
    EmptyClickListener(EvaluateTextMessageItemProvider evaluatetextmessageitemprovider){
        owner = evaluatetextmessageitemprovider;
    }
    @Override
    public void onClick(View view)
    {
    }
}
