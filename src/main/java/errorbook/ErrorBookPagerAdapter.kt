/*
 * Supplies a two-page pager whose pages are ErrorBookSubFragment instances built with the zhCN
 * flag true and false, each titled from a string resource.
 */
package errorbook

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import dictation.R

import app.util.DeviceUtil

class ErrorBookPagerAdapter(
    fm: FragmentManager)
    : FragmentPagerAdapter(fm)
{
    override fun getItem(position: Int): Fragment {
        // Page 0 gets zhCN true and page 1 false; getCount caps positions at 2, so the fallback to
        // true only serves an out-of-range position.
        return when (position) {
            0 -> ErrorBookSubFragment.newInstance(true)
            1 -> ErrorBookSubFragment.newInstance(false)
            else -> { ErrorBookSubFragment.newInstance(true) }
        }
    }

    override fun getCount(): Int {
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> DeviceUtil.getFormattedString(R.string.S)
            1 -> DeviceUtil.getFormattedString(R.string.Z)
            else -> null
        }
    }
}
