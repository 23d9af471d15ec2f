/*
 * Empty marker interface that declares no members for implementers to provide.
 */
package travel.lemi.models

interface ListElement
