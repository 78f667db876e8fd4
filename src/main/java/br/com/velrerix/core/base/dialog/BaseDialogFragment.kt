/*
 * Declares an empty abstract DialogFragment base for dialogs to extend.
 */
package br.com.velrerix.core.base.dialog

import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment()
