/*
 * Lists the kinds a ProfileAction's type can take, seventeen in all.
 */
package travel.lemi.models

enum class ProfileActionType {
    IMAGE,
    PRIVACY,
    TERMS,
    NAME,
    USERNAME,
    LOGOUT,
    BIO,
    PASSWORD,
    DELETE,
    BUILD,
    EMAIL,
    PHONE,
    FAQ,
    BIRTHDAY,
    PRONOUNS,
    HOMECITY,
    SOCIALS
}
