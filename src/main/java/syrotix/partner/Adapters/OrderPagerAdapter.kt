/*
 * Serves two order tabs, titled Assigned and Completed, from fragments passed to addFragment. They
 * must be added in that order before the pager asks for pages, since getCount always returns two
 * and getItem indexes the list directly.
 */
package syrotix.partner.Adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class OrderPagerAdapter (manager: FragmentManager) : FragmentPagerAdapter(manager) {
    private val mFragmentList: ArrayList<Fragment> = ArrayList()
    private val mFragmentTitleList = arrayOf<String>("Assigned","Completed")

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return 2
    }


    fun addFragment(fragment: Fragment) {
        mFragmentList.add(fragment)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList[position]
    }
}
