/*
 * Holds fragments and their tab titles in two lists kept at matching indexes. addFragment fills
 * both, and the pager reads page, count and title by position. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page is resumed; the others are at most
 * started.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Pages in the order they are added, each with its tab title. */
class ViewPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
