package zenralio.activity.briteza

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import app.resources.AndroidResources
import briteza.BriteZaFragmentParams
import zenralio.activity.base.BaseActivity
import zenralio.app.R

/**
 * The contract selector opened from a list of instruments (e.g. to add screener results to a
 * watchlist). It receives the contracts in BriteZaFragmentParams under PARAMS. The selector list
 * itself (BriteZaFragment with BriteZaViewModel) is not part of the app yet; until it is, the screen
 * names how many contracts were handed over.
 */
class BriteZaActivity : BaseActivity() {

    companion object {
        const val PARAMS = "zenralio.activity.briteza.PARAMS"

        @JvmStatic
        fun start(activity: Activity, launcher: ActivityResultLauncher<Intent>, params: BriteZaFragmentParams, transparent: Boolean) {
            val intent = Intent(activity, BriteZaActivity::class.java)
            intent.putExtra(PARAMS, params)
            if (transparent) {
                intent.putExtra("zenralio.activity.transparent", true)
            }
            launcher.launch(intent)
        }
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        val params = intent.getParcelableExtra<BriteZaFragmentParams>(PARAMS)
        setContentView(TextView(this).apply {
            setPadding(48, 48, 48, 48)
            text = AndroidResources.getFormattedString(R.string.BRITEZA_CONTRACT_COUNT, (params?.conIdList?.size ?: 0).toString())
        })
    }
}
