/*
 * Binds an equalizer screen's controls to stored settings and to `mService`, which applies the
 * audio changes. The controls are seven band sliders, a preset spinner, bass and treble range bars
 * and gain knobs, a left/right balance bar and an enable switch. Every control stores values as
 * its progress shifted by a fixed offset: ranges by 5, gains and bands by 10. A listener turns
 * that progress back into a stored value and, while `eqEnable` is true, into a service call.
 * `onViewCreated` sets starting progress before it attaches the bass and treble listeners, so
 * those first values are not sent to the service.
 */
package com.ixvodex.media.fragment

import android.os.Bundle
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.Toast

import com.musicland.musicplayer.equalizer.bassbooster.R
import com.ixvodex.media.ext.Croller
import com.ixvodex.media.setting.model.EqSetting
import com.ixvodex.media.setting.model.Setting
import com.ixvodex.media.view.VerticalSeekBar

class EQConfigFragment : BaseFragment() {
    /**
     * The preset picked in the spinner. The band-slider `listener` writes slider edits into this
     * object, so it must be set before any slider moves.
     */
    var currentEqSetting: EqSetting? = null
    /**
     * Filled in `onViewCreated` from `EqSetting.getInstance(null)`. Spinner positions index this
     * list directly.
     */
    lateinit var eqPresets: ArrayList<EqSetting>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // `attachToRoot` is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_eqconfig, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires `setting` to be non-null by the time the view is created; otherwise `!!` throws
        // here.
        val eqEnable = setting!!.eqEnable

        // The switch state and each control's enabled state start out in step, and the switch
        // listener below keeps them that way.
        view.findViewById<Switch>(R.id.eqSwitch).isChecked = eqEnable
        view.findViewById<View>(R.id.eq60).isEnabled = eqEnable
        view.findViewById<View>(R.id.eq150).isEnabled = eqEnable
        view.findViewById<View>(R.id.eq400).isEnabled = eqEnable
        view.findViewById<View>(R.id.eq1k).isEnabled = eqEnable
        view.findViewById<View>(R.id.eq3k).isEnabled = eqEnable
        view.findViewById<View>(R.id.eq8k).isEnabled = eqEnable
        view.findViewById<View>(R.id.eq16k).isEnabled = eqEnable
        view.findViewById<View>(R.id.preset).isEnabled = eqEnable
        view.findViewById<View>(R.id.trebleRange).isEnabled = eqEnable
        view.findViewById<View>(R.id.trebleGain).isEnabled = eqEnable
        view.findViewById<View>(R.id.bassRange).isEnabled = eqEnable
        view.findViewById<View>(R.id.bassGain).isEnabled = eqEnable
        view.findViewById<View>(R.id.boostLeftRight).isEnabled = eqEnable

        // Stored ranges are offset by 5 and gains by 10 to become non-negative progress. For
        // example, a stored treble range of -5 shows as progress 0, and a gain of 0 shows as
        // progress 10.
        view.findViewById<SeekBar>(R.id.trebleRange).progress = Setting.getInstance(null).trebleRange + 5
        view.findViewById<Croller>(R.id.trebleGain).progress = Setting.getInstance(null).trebleGain + 10
        view.findViewById<SeekBar>(R.id.bassRange).progress = Setting.getInstance(null).bassRange + 5
        view.findViewById<Croller>(R.id.bassGain).progress = Setting.getInstance(null).bassGain + 10

        //setup bass
        view.findViewById<SeekBar>(R.id.bassRange)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                    // The range is persisted on every change, even while the equalizer is off.
                    // Only the service update depends on `eqEnable`.
                    setting!!.setBassRange(getView()!!.findViewById<SeekBar>(R.id.bassRange).progress - 5)
                    if (setting!!.eqEnable) {
                        val gain = getView()!!.findViewById<Croller>(R.id.bassGain).progress - 10
                        // Bass frequency is 20 Hz plus 20 Hz per progress step. Progress 5 (stored
                        // range 0) gives 20 + 100 = 120 Hz, and progress 0 gives 20 Hz.
                        val hz = 20 + getView()!!.findViewById<SeekBar>(R.id.bassRange).progress * 20
                        // Both the frequency and the gain are re-read from the two bass controls,
                        // so moving either one sends the current pair.
                        mService!!.updateBass(hz.toDouble(), gain.toDouble())
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // nothing at the moment
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // nothing at the moment
                }
            })
        view.findViewById<Croller>(R.id.bassGain).setOnProgressChangedListener(
            object : Croller.onProgressChangedListener {
                override fun onProgressChanged(i: Int) {
                    // Guards against the knob lookup returning null before it is read.
                    // `getView()!!` still throws if the fragment has no view.
                    if (getView()!!.findViewById<View>(R.id.bassGain) != null) {
                        // The knob progress minus 10 becomes the stored gain. Progress 13 stores
                        // +3.
                        setting!!.setBassGain(getView()!!.findViewById<Croller>(R.id.bassGain).progress - 10)
                        if (setting!!.eqEnable) {
                            val gain = getView()!!.findViewById<Croller>(R.id.bassGain).progress - 10
                            val hz = 20 + getView()!!.findViewById<SeekBar>(R.id.bassRange).progress * 20
                            mService!!.updateBass(hz.toDouble(), gain.toDouble())
                        }
                    }
                }

                // Part of the `Croller` listener interface. Here it shows a short toast with the
                // `bass_booster_turn_on` string.
                override fun onDisable() {
                    Toast.makeText(
                        context,
                        resources.getString(R.string.bass_booster_turn_on),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })

        //setup treble
        view.findViewById<SeekBar>(R.id.trebleRange)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                    setting!!.setTrebleRange(getView()!!.findViewById<SeekBar>(R.id.trebleRange).progress - 5)
                    if (setting!!.eqEnable) {
                        val gain = getView()!!.findViewById<Croller>(R.id.trebleGain).progress - 10
                        // Treble frequency is 18000 Hz plus 400 Hz per progress step. Progress 5
                        // gives 20000 Hz, and progress 0 gives 18000 Hz.
                        val hz = 18000 + 400 * getView()!!.findViewById<SeekBar>(R.id.trebleRange).progress
                        mService!!.updateTreble(hz.toDouble(), gain.toDouble())
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // nothing at the moment
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // nothing at the moment
                }
            })
        view.findViewById<Croller>(R.id.trebleGain).setOnProgressChangedListener(
            object : Croller.onProgressChangedListener {
                override fun onProgressChanged(i: Int) {
                    if (getView()!!.findViewById<View>(R.id.trebleGain) != null) {
                        // Mirrors the bass knob: it stores progress minus 10, then resends
                        // frequency and gain only while the equalizer is enabled.
                        setting!!.setTrebleGain(getView()!!.findViewById<Croller>(R.id.trebleGain).progress - 10)
                        if (setting!!.eqEnable) {
                            val gain = getView()!!.findViewById<Croller>(R.id.trebleGain).progress - 10
                            val hz = 18000 + 400 * getView()!!.findViewById<SeekBar>(R.id.trebleRange).progress
                            mService!!.updateTreble(hz.toDouble(), gain.toDouble())
                        }
                    }
                }

                // Uses the same toast string as the bass knob.
                override fun onDisable() {
                    Toast.makeText(
                        context,
                        resources.getString(R.string.bass_booster_turn_on),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })

        view.findViewById<SeekBar>(R.id.boostLeftRight)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Balance is not persisted here; it only reaches the service while enabled. With
                // `max` 20, position 10 leaves both channels at 1.0. Otherwise the side with the
                // smaller share is scaled by the ratio of the smaller share to the larger one.
                override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                    if (setting!!.eqEnable) {
                        val max = 20
                        // `remaining` is the other channel's share. At i = 15, `remaining` is 5.
                        val remaining = max - i
                        var left = 1.0
                        var right = 1.0
                        if (i == 10) {
                            left = 1.0
                            right = 1.0
                        } else if (i.toDouble() > remaining) {
                            left = 1.0
                            right = remaining.toDouble() / i
                        } else if (i.toDouble() < remaining) {
                            // For i = 5, left is 5 / 15 ≈ 0.33 and right stays 1.0. At i = 0, left
                            // is 0.
                            left = i.toDouble() / remaining
                            right = 1.0
                        }
                        // The service receives right first, then left.
                        mService!!.updateLeftRight(right, left)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // nothing at the moment
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // nothing at the moment
                }
            })

        // The spinner shows preset names in list order, so position i corresponds to
        // `eqPresets[i]`.
        eqPresets = EqSetting.getInstance(null)
        view.findViewById<Spinner>(R.id.preset).adapter = ArrayAdapter(
            getActivity(),
            R.layout.center_text_spinner,
            eqPresets.map { it.name }
        )
        view.findViewById<Spinner>(R.id.preset)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Loads the picked preset's band gains into the sliders, each offset by 10. A band
            // value of -3.0 becomes progress 7. `toInt` truncates toward zero, so -2.5 becomes -2
            // and then progress 8.
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // This must be assigned before the `setProgress` calls below. Once the band
                // listener is attached, those calls can reach it, and it writes into
                // `currentEqSetting`.
                currentEqSetting = eqPresets[i]
                getView()!!.findViewById<VerticalSeekBar>(R.id.eq60)
                    .setProgress(eqPresets[i].eq60.toInt() + 10)
                getView()!!.findViewById<VerticalSeekBar>(R.id.eq150)
                    .setProgress(eqPresets[i].eq150.toInt() + 10)
                getView()!!.findViewById<VerticalSeekBar>(R.id.eq400)
                    .setProgress(eqPresets[i].eq400.toInt() + 10)
                getView()!!.findViewById<VerticalSeekBar>(R.id.eq1k)
                    .setProgress(eqPresets[i].eq1k.toInt() + 10)
                getView()!!.findViewById<VerticalSeekBar>(R.id.eq3k)
                    .setProgress(eqPresets[i].eq3k.toInt() + 10)
                getView()!!.findViewById<VerticalSeekBar>(R.id.eq8k)
                    .setProgress(eqPresets[i].eq8k.toInt() + 10)
                getView()!!.findViewById<VerticalSeekBar>(R.id.eq16k)
                    .setProgress(eqPresets[i].eq16k.toInt() + 10)
                setting!!.setEqPreset(currentEqSetting!!.id)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                // nothing at the moment
            }
        }
        // Restores the saved preset as the spinner selection. The selection callback is what fills
        // the band sliders.
        view.findViewById<Spinner>(R.id.preset)
            .setSelection(setting!!.eqPreset.toInt())
        // The single shared `listener` serves all seven band sliders and tells them apart by
        // identity.
        view.findViewById<VerticalSeekBar>(R.id.eq60).setOnSeekBarChangeListener(listener)
        view.findViewById<VerticalSeekBar>(R.id.eq150).setOnSeekBarChangeListener(listener)
        view.findViewById<VerticalSeekBar>(R.id.eq400).setOnSeekBarChangeListener(listener)
        view.findViewById<VerticalSeekBar>(R.id.eq1k).setOnSeekBarChangeListener(listener)
        view.findViewById<VerticalSeekBar>(R.id.eq3k).setOnSeekBarChangeListener(listener)
        view.findViewById<VerticalSeekBar>(R.id.eq8k).setOnSeekBarChangeListener(listener)

        view.findViewById<VerticalSeekBar>(R.id.eq16k).setOnSeekBarChangeListener(listener)

        // Toggling the switch persists the flag, pushes a full state or a reset to the service,
        // and enables or disables every control together.
        view.findViewById<Switch>(R.id.eqSwitch)
            .setOnCheckedChangeListener { compoundButton, isOn ->
                setting!!.setEqEnable(isOn)
                if (setting!!.eqEnable) {
                    // Reapplies the saved preset's bands straight from the preset list rather than
                    // from the sliders, so unsaved slider positions are not sent here.
                    val preset = EqSetting.getInstance(null)[setting!!.eqPreset.toInt()]
                    mService!!.updateEQ(
                        preset.eq60, preset.eq150, preset.eq400,
                        preset.eq1k, preset.eq3k, preset.eq8k, preset.eq16k
                    )

                    val trebleGain = Setting.getInstance(null).trebleGain
                    // Rebuilds the same frequency as the treble range bar from the stored range. A
                    // stored range of 0 gives 18000 + 400 × 5 = 20000 Hz. The stored gain is
                    // already the signed value, so no offset is removed.
                    val trebleHz = 18000 + 400 * (Setting.getInstance(null).trebleRange + 5)
                    mService!!.updateTreble(trebleHz.toDouble(), trebleGain.toDouble())

                    val bassGain = Setting.getInstance(null).bassGain.toDouble()
                    // A stored bass range of 0 gives 20 + 20 × 5 = 120 Hz, the same result as the
                    // bass bar's formula.
                    val bassHz = 20 + 20 * (Setting.getInstance(null).bassRange + 5)
                    mService!!.updateBass(bassHz.toDouble(), bassGain)
                } else {
                    // Turning off sends zero for all seven bands and zero frequency and gain for
                    // bass and treble. Balance is not reset.
                    mService!!.updateEQ(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0)
                    mService!!.updateBass(0.0, 0.0)
                    mService!!.updateTreble(0.0, 0.0)
                }
                // Uses `isOn` directly to keep every control's enabled state in step with the
                // switch.
                getView()!!.findViewById<View>(R.id.eq60).isEnabled = isOn
                getView()!!.findViewById<View>(R.id.eq150).isEnabled = isOn
                getView()!!.findViewById<View>(R.id.eq400).isEnabled = isOn
                getView()!!.findViewById<View>(R.id.eq1k).isEnabled = isOn
                getView()!!.findViewById<View>(R.id.eq3k).isEnabled = isOn
                getView()!!.findViewById<View>(R.id.eq8k).isEnabled = isOn
                getView()!!.findViewById<View>(R.id.eq16k).isEnabled = isOn
                getView()!!.findViewById<View>(R.id.preset).isEnabled = isOn
                getView()!!.findViewById<View>(R.id.trebleRange).isEnabled = isOn
                getView()!!.findViewById<View>(R.id.trebleGain).isEnabled = isOn
                getView()!!.findViewById<View>(R.id.bassRange).isEnabled = isOn
                getView()!!.findViewById<View>(R.id.bassGain).isEnabled = isOn
                getView()!!.findViewById<View>(R.id.boostLeftRight).isEnabled = isOn
            }
    }

    /**
     * Handles every band slider. It first sends all seven current bands to the service, then
     * copies only the moved slider's value into `currentEqSetting`.
     */
    private val listener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                try {
                    // Every slider's progress minus 10 gives a signed gain. Progress 0 to 20 maps
                    // to -10 to +10.
                    if (setting!!.eqEnable)
                        mService!!.updateEQ(
                            (getView()!!.findViewById<VerticalSeekBar>(R.id.eq60).progress - 10).toDouble(),
                            (getView()!!.findViewById<VerticalSeekBar>(R.id.eq150).progress - 10).toDouble(),
                            (getView()!!.findViewById<VerticalSeekBar>(R.id.eq400).progress - 10).toDouble(),
                            (getView()!!.findViewById<VerticalSeekBar>(R.id.eq1k).progress - 10).toDouble(),
                            (getView()!!.findViewById<VerticalSeekBar>(R.id.eq3k).progress - 10).toDouble(),
                            (getView()!!.findViewById<VerticalSeekBar>(R.id.eq8k).progress - 10).toDouble(),
                            (getView()!!.findViewById<VerticalSeekBar>(R.id.eq16k).progress - 10).toDouble()
                        )

                    // Matches the moved slider by comparing it with each looked-up view. A slider
                    // that matches none of them changes nothing in the preset.
                    if (seekBar == getView()?.findViewById<VerticalSeekBar>(R.id.eq60)) {
                        // Edits are written into the shared preset object in `eqPresets`, so the
                        // change shows up the next time that preset is selected.
                        currentEqSetting!!.setEq60(
                            (getView()!!.findViewById<VerticalSeekBar>(R.id.eq60).progress - 10).toDouble())
                    } else if (seekBar == getView()?.findViewById<VerticalSeekBar>(R.id.eq150)) {
                        currentEqSetting!!.setEq150(
                            (getView()!!.findViewById<VerticalSeekBar>(R.id.eq150).progress - 10).toDouble())
                    } else if (seekBar == getView()?.findViewById<VerticalSeekBar>(R.id.eq400)) {
                        currentEqSetting!!.setEq400(
                            (getView()!!.findViewById<VerticalSeekBar>(R.id.eq400).progress - 10).toDouble())
                    } else if (seekBar == getView()?.findViewById<VerticalSeekBar>(R.id.eq1k)) {
                        currentEqSetting!!.setEq1k(
                            (getView()!!.findViewById<VerticalSeekBar>(R.id.eq1k).progress - 10).toDouble())
                    } else if (seekBar == getView()?.findViewById<VerticalSeekBar>(R.id.eq3k)) {
                        currentEqSetting!!.setEq3k(
                            (getView()!!.findViewById<VerticalSeekBar>(R.id.eq3k).progress - 10).toDouble())
                    } else if (seekBar == getView()?.findViewById<VerticalSeekBar>(R.id.eq8k)) {
                        currentEqSetting!!.setEq8k(
                            (getView()!!.findViewById<VerticalSeekBar>(R.id.eq8k).progress - 10).toDouble())
                    } else if (seekBar == getView()?.findViewById<VerticalSeekBar>(R.id.eq16k)) {
                        currentEqSetting!!.setEq16k(
                            (getView()!!.findViewById<VerticalSeekBar>(R.id.eq16k).progress - 10).toDouble())
                    }
                } catch (e: RemoteException) {
                    // Only `RemoteException` from the service is caught and logged. Other
                    // exceptions, such as a null `currentEqSetting`, propagate.
                    e.printStackTrace()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // nothing at the moment
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // nothing at the moment
            }
        }
    companion object {
        /**
         * Creates the fragment with an empty arguments bundle; `onViewCreated` reads all of its
         * state from the settings.
         */
        fun newInstance(): EQConfigFragment {
            val fragment = EQConfigFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
