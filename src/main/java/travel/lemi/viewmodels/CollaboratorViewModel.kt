/*
 * Keeps one Collaborators instance across configuration changes and clears it when the view model
 * is destroyed.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.ViewModel
import travel.lemi.models.Collaborators

class CollaboratorViewModel : ViewModel()
{
    var collaboratorHandler : Collaborators = Collaborators()

    override fun onCleared() {
        collaboratorHandler.clear()
        super.onCleared()
    }
}
