/*
 * Ignores the story string and calls the callback with the User fixed at construction.
 */
package travel.lemi.adapters

import travel.lemi.models.User

class ReadMoreStoryHandler(private val onReadMoreStory: (User) -> Unit, private val user: User) :
    Function1<@kotlin.ParameterName(
        name = "story"
    ) String, Unit> {
    override fun invoke(story: String) {
        onReadMoreStory(user)
    }
}
