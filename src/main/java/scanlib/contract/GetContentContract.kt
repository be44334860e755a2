package contract

import androidx.activity.result.contract.ActivityResultContracts

/** Picks a piece of content of a MIME type, such as an image; the result is its Uri, or null. */
typealias GetContentContract = ActivityResultContracts.GetContent
