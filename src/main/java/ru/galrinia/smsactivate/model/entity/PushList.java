/*
 * Room row for one notification, tied through liveActivationsId to the record it came from. isRent
 * marks which kind of record that is.
 */
package ru.galrinia.smsactivate.model.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A notification the push service has shown for an activation or a rent (table PushList).
 */
@Entity
public class PushList {
    /**
     * No autoGenerate is set, so the caller must supply PushId, and a duplicate PushId conflicts
     * on insert.
     */
    @PrimaryKey
    @ColumnInfo(name = "PushId")
    public int pushId;

    @ColumnInfo(name = "liveActivations_id")
    public int liveActivationsId;

    /**
     * phoneNumber is the only nullable column; pushText must always be present.
     */
    @Nullable
    public String phoneNumber;

    public boolean pushShow;

    @NonNull
    public String pushText;

    public boolean isRent;

    public PushList(int pushId, int liveActivationsId, @Nullable String phoneNumber, boolean pushShow, @NonNull String pushText, boolean isRent) {
        this.pushId = pushId;
        this.liveActivationsId = liveActivationsId;
        this.phoneNumber = phoneNumber;
        this.pushShow = pushShow;
        this.pushText = pushText;
        this.isRent = isRent;
    }
}
