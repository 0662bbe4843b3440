/*
 * Feeds a ViewPager two pages titled "Paid" and "UnPaid". Fragments must be added through
 * addFragment in tab order.
 */
package syrotix.partner.Adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import java.util.ArrayList

class PaymentPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
    private val mFragmentList = ArrayList<Fragment>()

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        // Fixed at 2, so at least two fragments must be added before the pager asks for pages.
        return 2
    }

    fun addFragment(fragment: Fragment) {
        mFragmentList.add(fragment)
    }

    private val mFragmentTitleList = arrayOf("Paid", "UnPaid")

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList[position]
    }
}
