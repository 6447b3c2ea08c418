/*
 * Extends the flow-layout tag view so a tag index can be marked selected by adding it straight
 * into the superclass's private mSelectedView set through reflection.
 */
package cc.mibevan.lizmarket.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.zhy.view.flowlayout.TagFlowLayout;

import java.lang.reflect.Field;
import java.util.Set;

public class LMTagFlowLayout extends TagFlowLayout {
    public LMTagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LMTagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LMTagFlowLayout(Context context) {
        super(context);
    }

    /**
     * set select index
     *
     * @param index
     */
    public void addSelected(Integer index) {
        try {
            // getSuperclass() is taken from the runtime class, so this finds the field only when
            // the object is exactly this class; in a subclass the lookup fails and the exception
            // is just printed.
            Field field = getClass().getSuperclass().getDeclaredField("mSelectedView");
            field.setAccessible(true);
            Set<Integer> integers = (Set<Integer>) field.get(this);
            // A set ignores repeats, so adding the same index twice has no further effect.
            integers.add(index);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
