/*
 * Shows a season's extras. Once the "extras" manifest loads, it takes the first swim-lane-group
 * module, loads its posts, groups them by episode number and binds them as titled rows through
 * ExtrasAdapter. A tap on any item comes back through onExtraItemClick and navigates to that post.
 * A null manifest returns silently, a missing module shows the generic error, and a failed load or
 * a config error shows the error fragment.
 */
package com.meltanix.mobile.ui.screens.extras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.ui.fonts.CustomTextView
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment
import java.util.TreeMap

class ExtrasMobileFragment: BaseMobileFragment(), ExtraItemClickListener {

    /**
     * Set only in bindRows, once the content has loaded.
     */
    private lateinit var extrasListsAdapter: ExtrasAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
    
        return inflater.inflate(R.layout.fragment_mobile_extras, container, false)
        
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shows the selected post's season display text in upper case; the text is cleared when
        // any link in the chain is null.
        requireView().findViewById<CustomTextView>(R.id.seasonNumberLabel)
            .text = selectedPost?.meta?.amcnFieldRelationSeasonDisplay?.toUpperCase()

    }
    
    override fun onManifestLoaded2(manifest: Manifest?) {

        if( manifest == null ) return

        val extrasModule: Manifest.Module? =
            manifest.configs?.modules?.firstOrNull { module ->
                module.type == "swim-lane-group" }

        // loadModuleContent itself ignores a null module, so the check below is the only handling
        // of that case.
        loadModuleContent(extrasModule)

        if( extrasModule==null ){
            showGenericError()
        }
    }

    override fun getManifestType(): String = "extras"

    override fun handleConfigError(error: Throwable?) {
        showErrorFragment(true, error)
    }

    override fun getPageName(): String = "season_extras"

    private fun loadModuleContent(extrasModule: Manifest.Module?){
        if( extrasModule == null) return

        loadContent(extrasModule)
            .subscribe({ contentWrapper ->

                val mapEpisodes = TreeMap<Int, MutableList<Post>>()

                for (post in contentWrapper.posts) {

                    // For example, posts with the numbers "2" and "-1" and one with no number end
                    // up in rows 2, 0 and 0.
                    val episodeNumber = post.meta?.amcnFieldRelationEpisodeNumber ?: "0"

                    // Posts without a positive episode number are grouped in row 0
                    val episodeRow = episodeNumber.toInt().let {
                        if(it<1){ 0 }
                        else { it }
                    }

                    val rowList: MutableList<Post> = mapEpisodes.getOrPut(episodeRow){ mutableListOf() }
                    rowList.add(post)

                }

                bindRows(mapEpisodes, extrasModule.display?.layout)

                // The loading screen is hidden only after the rows are bound; on error the error
                // fragment is shown instead.
                showLoadingScreen(false)

            }, { error ->
                showErrorFragment(true, error)
            })
    }

    private fun bindRows(data: TreeMap<Int, MutableList<Post>>, layoutKey: String?) {

        val rows = mutableListOf<ExtrasRowWrapper>()

        for(row in data){
            rows.add( ExtrasRowWrapper( row.key, row.value ) )
        }

        extrasListsAdapter = ExtrasAdapter( rows, layoutKey, this@ExtrasMobileFragment )

        val extrasGrid = requireView().findViewById<RecyclerView>(R.id.extrasGridView)
        extrasGrid.adapter = extrasListsAdapter

    }

    override fun onExtraItemClick(post: Post) {
        // The clicked post is the navigation target, while this screen's own selected post travels
        // along under "show_post".
        val bundle = Bundle().apply {
            putSerializable("show_post", selectedPost)
        }
        baseActivity
            ?.navigateToActivity(
                post,
                post.postType,
                bundle
            )
    }

    override fun onResume() {
        super.onResume()
        // The screen event is sent on every resume, not only on the first display.
        sendScreenEventForPost(selectedPost)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object{

        /**
         * The post is stored in the fragment's arguments under the SELECTED_POST key.
         */
        fun newInstance(post: Post?): ExtrasMobileFragment {
            return ExtrasMobileFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("SELECTED_POST", post)
                }
            }
        }

    }



}
