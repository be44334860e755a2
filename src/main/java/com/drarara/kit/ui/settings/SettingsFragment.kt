/*
 * Shows a settings screen as a RecyclerView fed by a MultiTypeAdapter that draws three item kinds:
 * a user header, menu rows and transparent spacer rows. onCreate builds a fixed list from the user
 * and settings read through MMKVManager, then asks the view model for extra menu entries.
 * onViewCreated attaches the adapter and starts observing the view model, and the extra entries
 * are inserted right after the header when they arrive. Taps are routed by comparing a row's text
 * with string resources. The voice type and voice speed choices open bottom sheets that save the
 * choice back through MMKVManager and refresh the matching row.
 */
package com.drarara.kit.ui.settings

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.drarara.data.DraraRaSDK
import com.drarara.data.model.UIModel
import com.drarara.data.model.UserModel
import com.drarara.data.type.VoiceSpeed
import com.drarara.data.type.VoiceType
import com.drarara.data.type.toVoiceSpeed
import com.drarara.data.type.toVoiceType
import com.drarara.kit.R
import com.drarara.kit.data.MMKVManager
import com.drarara.kit.data.model.SettingMenuModel
import com.drarara.kit.ui.dialog.LogoutDialog
import com.drarara.kit.ui.settings.item.DividerItemViewBind
import com.drarara.kit.ui.settings.item.DividerModel
import com.drarara.kit.ui.settings.item.HeaderItemViewBind
import com.drarara.kit.ui.settings.item.MenuItemClickListener
import com.drarara.kit.ui.settings.item.MenuItemViewBind
import com.drarara.kit.ui.settings.item.MenuModel
import com.drarara.kit.ui.settings.voice.OnCheckChangeListener
import com.drarara.kit.ui.settings.voice.VoiceAuditionFragment
import com.drarara.kit.ui.settings.voice.VoiceDialogFragment
import com.drarara.kit.ui.settings.voice.VoiceItemModel
import com.drarara.kit.viewmodel.SettingsViewModel
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.getDp
import com.weltevo.base.extension.longSnackBar

class SettingsFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(): SettingsFragment = SettingsFragment()
    }

    private val viewModel: SettingsViewModel by viewModels()
    private val mmkvManager: MMKVManager by lazy { MMKVManager.getInstance() }

    /**
     * Shared with the adapter by reference (initView assigns it to adapter.items), so every insert
     * or replace here must be followed by a matching notify call. The indexes used in onMenuEvent
     * depend on the order built in initMenuItems.
     */
    private val items: ArrayList<Any> = arrayListOf()
    /**
     * Must stay above adapter, because the adapter's initializer passes this listener to
     * MenuItemViewBind and property initializers run in declaration order.
     */
    private val listener = MenuItemClickListener { onMenuItemClick(it) }
    /**
     * Created with the fragment rather than the view, so it outlives each RecyclerView and is
     * detached again in onDestroyView.
     */
    private val adapter = MultiTypeAdapter().apply {
        register(DividerModel::class.java, DividerItemViewBind())
        register(UserModel::class.java, HeaderItemViewBind())
        register(MenuModel::class.java, MenuItemViewBind(listener))
    }
    private var settingsView: RecyclerView? = null

    /**
     * Kept so that a repeated tap dismisses the earlier sheet, and so that open sheets can be
     * closed when the view goes away.
     */
    private var voiceTypeBottomSheet: VoiceDialogFragment? = null
    private var voiceSpeedBottomSheet: VoiceDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, so a recreated view reuses the same list instead of
        // adding the rows twice.
        initMenuItems()
        viewModel.init(requireContext().applicationContext)
        // The result is not read here; it comes back through the menu LiveData that
        // observeViewModel subscribes to once the view exists.
        viewModel.obtainMenu()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = RecyclerView(requireContext()).apply {
        overScrollMode = View.OVER_SCROLL_NEVER
        setBackgroundColor(context.colorInt(R.color.drarara_grey_background))
        // Built in code with no layout file; the reference is kept for initView and cleared in
        // onDestroyView.
        settingsView = this
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // dismissAllowingStateLoss does not throw if the fragment state has already been saved,
        // which plain dismiss would.
        voiceTypeBottomSheet?.dismissAllowingStateLoss()
        voiceSpeedBottomSheet?.dismissAllowingStateLoss()
        voiceTypeBottomSheet = null
        voiceSpeedBottomSheet = null
        // Detaching the adapter, which lives longer than the view, stops it from holding on to the
        // destroyed RecyclerView.
        settingsView?.adapter = null
        settingsView = null
    }

    override fun onStop() {
        super.onStop()
        viewModel.stopTTSPlay()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        observeViewModel()
    }

    /**
     * Builds 12 entries: the header at index 0, then rows separated by spacers. A 16dp spacer
     * separates groups, a 0.5dp spacer separates rows inside a group, and a 48dp spacer pads the
     * bottom. In the result the voice type row sits at index 2 and logout at index 10.
     */
    private fun initMenuItems() {
        val user = mmkvManager.readLoginUserModel()
        val settingsModel = mmkvManager.readSettingsModel()
        val voiceTypeMenuItem = MenuModel(
            null, R.drawable.app_ic_fragment_settings_voice_type,
            requireContext().getString(R.string.app_fragment_settings_voice_type_title),
            Gravity.LEFT, R.drawable.app_ic_fragment_settings_more_arrow,
            requireContext().getString(settingsModel.voiceType.description)
        )
        val voiceSpeedMenuItem = MenuModel(
            null, R.drawable.app_ic_fragment_settings_voice_speed,
            requireContext().getString(R.string.app_fragment_settings_voice_speed_title),
            Gravity.LEFT, R.drawable.app_ic_fragment_settings_more_arrow,
            requireContext().getString(settingsModel.voiceSpeed.description)
        )
        val voiceAuditionMenuItem = MenuModel(
            null, R.drawable.app_ic_fragment_settings_voice_audition,
            requireContext().getString(R.string.app_fragment_settings_voice_audition_title),
            Gravity.LEFT, R.drawable.app_ic_fragment_settings_more_arrow
        )
        // Flags 0 asks only for basic package info, which is enough to show versionName as the
        // row's right text.
        val packageInfo = requireContext().packageManager
            .getPackageInfo(requireContext().packageName, 0)
        val versionMenuItem = MenuModel(
            null, R.drawable.app_ic_fragment_settings_version_name,
            requireContext().getString(R.string.app_fragment_settings_version_name_title),
            Gravity.LEFT, rightText = packageInfo.versionName
        )
        // Has no icons and centered text; onMenuItemClick matches it by its text.
        val logoutMenuItem = MenuModel(
            null, null, requireContext().getString(R.string.app_fragment_settings_logout),
            Gravity.CENTER
        )
        requireContext().colorInt(android.R.color.transparent).let { colorInt ->
            items.add(user)
            items.add(DividerModel(16.getDp(), colorInt))
            items.add(voiceTypeMenuItem)
            items.add(DividerModel(0.5.getDp(), colorInt))
            items.add(voiceSpeedMenuItem)
            items.add(DividerModel(0.5.getDp(), colorInt))
            items.add(voiceAuditionMenuItem)
            items.add(DividerModel(16.getDp(), colorInt))
            items.add(versionMenuItem)
            items.add(DividerModel(16.getDp(), colorInt))
            items.add(logoutMenuItem)
            items.add(DividerModel(48.getDp(), colorInt))
        }
    }

    /**
     * The whole list is reported as inserted from position 0, because the adapter had no items
     * before this call.
     */
    private fun initView() {
        settingsView?.run {
            adapter = this@SettingsFragment.adapter
            layoutManager = LinearLayoutManager(context)
            this@SettingsFragment.adapter.items = items
            this@SettingsFragment.adapter.notifyItemRangeInserted(0, items.size)
        }
    }

    /**
     * A row with webUrl set always navigates to a web link. Other rows are matched by their
     * displayed text against string resources, and a row matching none of them does nothing when
     * tapped.
     */
    private fun onMenuItemClick(model: MenuModel) {
        when {
            model.webUrl != null -> {
                val action = DraraRaSDK.getWebLink(model.text, model.webUrl)
                findNavController().navigate(action)
            }
            model.text == requireContext()
                .getString(R.string.app_fragment_settings_voice_type_title) -> {
                showVoiceTypeSheet()
            }
            model.text == requireContext()
                .getString(R.string.app_fragment_settings_voice_speed_title) -> {
                showVoiceSpeedSheet()
            }
            model.text == requireContext()
                .getString(R.string.app_fragment_settings_voice_audition_title) -> {
                val voiceAuditionFragment = VoiceAuditionFragment.newInstance()
                voiceAuditionFragment.show(childFragmentManager, "VoiceAuditionFragment")
            }
            model.text == requireContext()
                .getString(R.string.app_fragment_settings_logout) -> {
                val dialog = LogoutDialog.newInstance(true)
                // Only the positive action navigates, through the global action to the login
                // destination; cancelling just closes the dialog.
                dialog.positiveCallback = {
                    findNavController().navigate(R.id.action_global_to_loginFragment, null, null)
                }
                dialog.show(childFragmentManager, null)
            }
        }
    }

    private fun observeViewModel() {
        viewModel.uiInfo.observe(viewLifecycleOwner) { onUiInfoEvent(it) }
        viewModel.menu.observe(viewLifecycleOwner) { onMenuEvent(it) }
    }

    private fun onUiInfoEvent(event: LiveDataEvent<*>) {
        // The nullable cast lets an event with no content pass through as null, and nothing is
        // shown then.
        val uiModel = event.getContentIfNotHandled() as UIModel<*>?
        uiModel?.run {
            message?.let { settingsView?.longSnackBar(it) }
        }
    }

    private fun onMenuEvent(event: LiveDataEvent<*>) {
        val settingMenuList = event.getContentIfNotHandled() as ArrayList<*>?
        settingMenuList?.run {
            // An empty list inserts nothing, not even the spacer after the header.
            if (settingMenuList.isEmpty()) return
            // The spacer goes at index 1, directly after the header, and pushes every fixed row
            // down by one.
            requireContext().colorInt(android.R.color.transparent).let { colorInt ->
                items.add(1, DividerModel(16.getDp(), colorInt))
                adapter.notifyItemInserted(1)
            }
            settingMenuList.forEachIndexed { index, menuModel ->
                menuModel as SettingMenuModel
                // Each entry takes two slots starting at index 2: its row at 2 + 2i and its spacer
                // at 3 + 2i. With two entries the rows land at 2 and 4, the spacers at 3 and 5,
                // and the voice type row moves from index 2 to 7.
                items.add(2 + index * 2, MenuModel(
                    menuModel.iconUrl, null, menuModel.text, Gravity.LEFT,
                    R.drawable.app_ic_fragment_settings_more_arrow,
                    null,
                    menuModel.skipUrl
                ))
                requireContext().colorInt(android.R.color.transparent).let { colorInt ->
                    items.add(3 + index * 2, DividerModel(0.5.getDp(), colorInt))
                }
            }
            // Covers the 2n slots filled by the loop; together with the earlier
            // notifyItemInserted(1), the adapter sees every inserted position.
            adapter.notifyItemRangeInserted(2, settingMenuList.size * 2)
        }
    }

    /**
     * Offers one option per VoiceSpeed value and checks the one whose num equals the stored
     * speed's num.
     */
    private fun showVoiceSpeedSheet() {
        voiceSpeedBottomSheet?.dismiss()
        val items: ArrayList<VoiceItemModel> = arrayListOf()
        val settingsModel = mmkvManager.readSettingsModel()
        VoiceSpeed.values().forEach { speed ->
            items.add(
                VoiceItemModel(
                    speed.num, requireContext().getString(speed.description),
                    speed.num == settingsModel.voiceSpeed.num
                )
            )
        }
        voiceSpeedBottomSheet = VoiceDialogFragment.newInstance()
        voiceSpeedBottomSheet?.initItems(items)
        // Saves a copy of the settings snapshot read when the sheet opened, so every other field
        // is written back as it was at that moment.
        voiceSpeedBottomSheet?.checkChangeListener = OnCheckChangeListener { item ->
            mmkvManager.saveSettingsModel(
                settingsModel.copy(voiceSpeed = item.itemId.toVoiceSpeed)
            )
            voiceSpeedBottomSheet?.dismiss()
            voiceSpeedBottomSheet = null
            updateVoiceSettings()
        }
        // Cancelling only drops the sheet; nothing is saved and no row is refreshed.
        voiceSpeedBottomSheet?.cancelCallback = {
            voiceSpeedBottomSheet?.dismiss()
            voiceSpeedBottomSheet = null
        }
        voiceSpeedBottomSheet?.show(childFragmentManager, null)
    }

    /**
     * Mirrors showVoiceSpeedSheet, using VoiceType values and saving the voiceType field instead.
     */
    private fun showVoiceTypeSheet() {
        voiceTypeBottomSheet?.dismiss()
        val items: ArrayList<VoiceItemModel> = arrayListOf()
        val settingsModel = mmkvManager.readSettingsModel()
        VoiceType.values().forEach { type ->
            items.add(
                VoiceItemModel(
                    type.num, requireContext().getString(type.description),
                    type.num == settingsModel.voiceType.num
                )
            )
        }
        voiceTypeBottomSheet = VoiceDialogFragment.newInstance()
        voiceTypeBottomSheet?.initItems(items)
        voiceTypeBottomSheet?.checkChangeListener = OnCheckChangeListener { item ->
            mmkvManager.saveSettingsModel(
                settingsModel.copy(voiceType = item.itemId.toVoiceType)
            )
            voiceTypeBottomSheet?.dismiss()
            voiceTypeBottomSheet = null
            updateVoiceSettings()
        }
        voiceTypeBottomSheet?.cancelCallback = {
            voiceTypeBottomSheet?.dismiss()
            voiceTypeBottomSheet = null
        }
        voiceTypeBottomSheet?.show(childFragmentManager, null)
    }

    /**
     * Re-reads the stored settings, copies the row with the new right text, and swaps the copy in
     * at the position of the first item equal to the old row.
     */
    private fun updateVoiceMenuItem(menuItem: MenuModel, isTypeItem: Boolean) {
        val settingsModel = mmkvManager.readSettingsModel()
        val newMenuItem = if (isTypeItem)
            menuItem.copy(rightText = requireContext().getString(settingsModel.voiceType.description))
        else menuItem.copy(rightText = requireContext().getString(settingsModel.voiceSpeed.description))
        val index = items.indexOf(menuItem)
        items[index] = newMenuItem
        adapter.notifyItemChanged(index)
    }

    /**
     * filterIsInstance returns a new list, so updateVoiceMenuItem can replace elements of items
     * while this loop runs. Both voice rows are refreshed whichever setting changed.
     */
    private fun updateVoiceSettings() {
        items.filterIsInstance(MenuModel::class.java).forEach { item ->
            when {
                item.text == requireContext()
                    .getString(R.string.app_fragment_settings_voice_type_title) -> {
                    updateVoiceMenuItem(item, true)
                }
                item.text == requireContext()
                    .getString(R.string.app_fragment_settings_voice_speed_title) -> {
                    updateVoiceMenuItem(item, false)
                }
            }
        }
    }
}
