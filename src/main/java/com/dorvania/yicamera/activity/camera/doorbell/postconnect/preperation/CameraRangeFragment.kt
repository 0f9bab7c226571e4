/*
 * Shows a preparation step whose only behaviour is a next button that advances the post-connect
 * flow through the host activity. onAttach must run first to cast the host context to
 * PostConnectNavigator, because the click handler set in onViewCreated calls goNext on it.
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

class CameraRangeFragment : Fragment() {
    /**
     * Left unassigned if the host is not a PostConnectNavigator, since the cast failure is only
     * printed.
     */
    lateinit var listener: PostConnectNavigator

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as PostConnectNavigator
        } catch (e: ClassCastException) {
            // The hosting activity does not implement the listener interface
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_preparation_step_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.nextButton)
            .setOnClickListener { listener.goNext() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): CameraRangeFragment = CameraRangeFragment()
    }
}
