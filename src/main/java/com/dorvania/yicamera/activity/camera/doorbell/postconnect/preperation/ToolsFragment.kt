/*
 * Shows the first preparation step and hands navigation to the host activity: onAttach stores the
 * host as a PostConnectNavigator, and the next button calls its goNext. The host must implement
 * that interface. Otherwise the cast failure is only printed, listener stays uninitialized, and
 * the button click throws when it reads listener.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.preperation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.pager.PostConnectNavigator

class ToolsFragment : Fragment() {


    /**
     * Declared lateinit so it can be assigned in onAttach, after construction.
     */
    lateinit var listener: PostConnectNavigator

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as PostConnectNavigator
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_preparation_step_one, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.nextButton).setOnClickListener {
            listener.goNext()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): ToolsFragment {
            return ToolsFragment()
        }
    }
}
