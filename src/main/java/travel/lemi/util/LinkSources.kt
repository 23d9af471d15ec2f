package travel.lemi.util

// Source passed with a link tapped inside a post's write-up or link preview.
const val POST_LINK_CLICK = "post_link_click"
