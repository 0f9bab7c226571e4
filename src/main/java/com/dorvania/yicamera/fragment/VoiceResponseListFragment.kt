/*
 * Lists the user's saved voices and, when one is tapped, tells the doorbell camera to play it as
 * its voice response. onCreate builds the camera and the voice manager from the uid passed through
 * newInstance, and it creates the adapter. onViewCreated attaches the adapter, and every onResume
 * fetches the list again. A loading indicator covers each command until the camera answers with a
 * result or an error.
 */
package com.dorvania.yicamera.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.CameraFactory
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.soundfile.BaseRecyclerAdapter
import com.dorvania.yicamera.soundfile.Voice
import com.dorvania.yicamera.soundfile.VoiceActivity
import com.dorvania.yicamera.soundfile.VoiceManager
import com.tutk.IOTC.AVIOCTRLDEFs
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.SingleSubscribeProxy
import com.syvolin.base.ui.BaseFragment
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.CameraCommandHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class VoiceResponseListFragment: BaseFragment() {

    lateinit var voiceManager: VoiceManager
    lateinit var adapter: BaseRecyclerAdapter<VoiceViewHolder, Voice>
    lateinit var uid: String
    lateinit var antsCamera: AntsCamera



    companion object {
        /**
         * Creates the fragment this way because onCreate reads the uid back from the arguments.
         * The system also keeps the arguments when it recreates the fragment.
         */
        fun newInstance(uid: String): VoiceResponseListFragment {
            return VoiceResponseListFragment().apply {
                arguments = Bundle().apply {
                    putString("uid", uid)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no device is found for this uid, the !! on the next line throws and the fragment
        // fails in onCreate.
        uid = arguments!!.getString("uid", "")
        val deviceInfo = DeviceManager.getInstance().getDeviceByUid(uid)
        antsCamera = CameraFactory.getAntsCamera(deviceInfo!!.toP2PDevice())
        val userId = UserManager.getInstance().user.userId;
        voiceManager = VoiceManager(userId)

        // Created with an empty list before any view exists; the result of onResume fills it
        // later.
        adapter = object : BaseRecyclerAdapter<VoiceViewHolder, Voice>(
            context,
            ArrayList(),
            R.layout.item_voice_resp
        ) {
            override fun buildViewHolder(view: View?): VoiceViewHolder {
                return VoiceViewHolder(view!!)
            }

            override fun bindView(holder: VoiceViewHolder?, item: Voice?) {
                holder?.itemView?.setOnClickListener {
                    showLoading()
                    // Sends the voice id as a string. The camera's reply content is ignored, and
                    // both the error and the result only hide the loading indicator.
                    antsCamera.commandHelper.setDoorbellVoiceResp(AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPlayVoiceResp(item!!.id.toString()), object : CameraCommandHelper.OnCommandResponse<String> {
                        override fun onError(status: Int) {
                            dismissLoading()
                        }

                        override fun onResult(t: String?) {
                            dismissLoading()
                        }

                    })
                }
                holder?.bind(item)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_voice_resp_list, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list is fetched again after returning from the screen
        // opened by toVoiceList. observeOn moves the result to the main thread, where the adapter
        // may be changed. AutoDispose ends the subscription with the fragment's scope provider.
        voiceManager.getVoiceList(true)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`<SingleSubscribeProxy<List<Voice>>>(AutoDispose.autoDisposable(scopeProvider)).subscribe(object: Consumer<List<Voice>> {
                override fun accept(voices: List<Voice>?) {
                    // Replaces the whole list and redraws every row. A null list would throw here.
                    adapter.setData(voices!!.toMutableList())
                    adapter.notifyDataSetChanged()
                }
            }, object: Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    // Keeps the current list; the next resume loads it again.
                }
            })

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.toVoiceList).setOnClickListener {
            startActivity(Intent(context, VoiceActivity::class.java))
        }
        requireView().findViewById<RecyclerView>(R.id.voiceRespList).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.voiceRespList).layoutManager = LinearLayoutManager(context)

    }

    override fun onDestroyView() {

        super.onDestroyView()

    }


    /**
     * bind only sets the name. The tap handler that sends the command is attached by the adapter's
     * bindView.
     */
    inner class VoiceViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val nameView: TextView = itemView.findViewById(R.id.voiceRespName)


        fun bind(voice: Voice?) {
            nameView.text = voice?.name
        }
    }



}
