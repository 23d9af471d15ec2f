package travel.lemi.models

import android.content.Context
import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.ExceptionUtil

class Collaborators{

    /**
     * Holds in-flight requests; clear() disposes them so their callbacks no longer run, but new
     * requests can still be added afterwards.
     */
    private val calls = CompositeDisposable()

    fun clear(){
        collaboratorsWhoCanEditList.clear()
        calls.clear()
    }

    // keeps track of the users who are in the collaborator list. Mapped by the users
    // id
    private val collaboratorsWhoCanEditList = HashMap<String, User>()

    // keeps track of the current person
    lateinit var me: User

    fun areCollaboratorsNotEmpty(): Boolean {
        return collaboratorsWhoCanEditList.isNotEmpty()
    }

    // stores the given users as collaborators, leaving out the current user
    fun setCollaboratorsWhoCanEditList(users: List<User>) {
        collaboratorsWhoCanEditList.clear()
        // Replaces earlier entries rather than merging; a later duplicate id overwrites an earlier
        // one.
        users.forEach { user ->
            if (!(user._id == me._id)) {
                collaboratorsWhoCanEditList[user._id] = user
            }

        }

    }

    fun findMe(context: Context) {

        // Throws if no user is stored, and must run before setCollaboratorsWhoCanEditList or
        // checkForCurrentUsers, which both read me.
        me = Auth.user(context)!!
    }

    fun addUser(user: User) {
        collaboratorsWhoCanEditList[user._id] = user
    }

    fun removeUser(user: User) {
        collaboratorsWhoCanEditList.remove(user._id)
    }

    fun addUser(token: String,
                listId: String,
                users: List<String>,
                onResponse:(Boolean) -> Unit = {}){

        // With no ids no request is sent and onResponse is never called.
        if(users.isEmpty()) return

        var result: String = ""
        users.forEach {
            result += "$it,"
        }

        // Drops the trailing comma, so ids "a" and "b" become "a,b".
        result = if(result.isNotEmpty()) result.dropLast(1) else result

        // Sends only ids to add with an empty removal list; the local map is left unchanged.
        calls.add(ApiManager.updateCollaborators(token,
            listId,
            collaborators = result,
            removeCollaborators = "")

            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onResponse(true)
                Log.d("theH", "Users have been removed from the list")
            }, {
                ExceptionUtil.handleError(it)
                onResponse(false)
                Log.d("theH", "Unable to remove users from the list")
            }))


    }

    fun removeUser(token: String,
                   listId: String,
                   users: List<User>,
                   onResponse:(Boolean) -> Unit = {}){



        // As when adding, an empty list sends nothing and skips onResponse.
        if(users.isEmpty()) return

        // create string that holds all the users
        var result: String = ""
        users.forEach {
            result += "${it._id},"
        }

        // Joined ids, e.g. users with ids "a" and "b" give "a,b".
        result = if(result.isNotEmpty()) result.dropLast(1) else ""

        // remove all users
        calls.add(ApiManager.updateCollaborators(token,
            listId,
            collaborators = "",
            removeCollaborators = result)

            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onResponse(true)
                Log.d("theH", "Users have been removed from the list")
            }, {
                ExceptionUtil.handleError(it)
                onResponse(false)
                Log.d("theH", "Unable to remove users from the list")
            }))
    }

    fun usersToAdd(newUsers: ArrayList<User>): List<String> {
        // returns the ids of the given users that are not yet collaborators

        val newUserIds = newUsers.map { it._id }

        val currentUserIds = ArrayList(collaboratorsWhoCanEditList.values).map { it._id }

        // Duplicate ids in newUsers are kept, and me is not filtered out.
        return newUserIds.filter{
            !currentUserIds.contains(it)
        }
    }

    fun getListOfCollaborators(followers: List<User>): ArrayList<User>{

        // iterate across the collaborators list and remove them from the list of followers.

        val currentUserIds = ArrayList(collaboratorsWhoCanEditList.values).map { it._id }

        // Returns a new list; followers itself is not modified.
        return ArrayList(followers.filter{
            !currentUserIds.contains(it._id)
        })

    }

    /**
     * Returns the server users who are neither current collaborators nor the current user.
     * */
    fun checkForCurrentUsers(serverUsers: List<User>): List<User> {

        // create a list of all the ids that are a part of the currentCollaborators

        val currentCollaborators = ArrayList(collaboratorsWhoCanEditList.values).map { it._id }.toMutableList()


        // here we are just creating a new list

        val result: ArrayList<User> = ArrayList()
        // Needs me to be set, else reading it throws.
        result.addAll(serverUsers.filter{

            // we are filtering to check if the server user id either already exists in the
            // current list of clients collaborators, or if the server user is actually the current user
            !(currentCollaborators.contains(it._id) || it._id == me._id)
        })

        return result

    }

}
