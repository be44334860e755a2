package com.drarara.data.type

/**
 * 双录现场：who is with whom during the recording.
 */
enum class LocationType {
    WITH_POLICYHOLDER,
    WITH_INSURED,
    POLICYHOLDER_WITH_INSURED,
    SEPARATE_EACH_OTHER,
    ALL_TOGETHER
}
