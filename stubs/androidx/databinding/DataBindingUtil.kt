// Stand-in for the data binding runtime: the layout root's android:tag names its binding class.
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner

abstract class ViewDataBinding(val root: View) {
    var lifecycleOwner: LifecycleOwner? = null
}

object DataBindingUtil {
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T {
        val root = inflater.inflate(layoutId, parent, attachToParent)
        return Class.forName(root.tag as String).getConstructor(View::class.java).newInstance(root) as T
    }
}
