/*
 * Callback that receives a newly created LemiList from its creator.
 */
package travel.lemi.activities

import travel.lemi.models.LemiList

interface LemiListCreated {
    fun onListCreated(list: LemiList)
}
