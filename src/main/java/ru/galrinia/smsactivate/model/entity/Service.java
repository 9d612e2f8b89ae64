/*
 * Room entity keyed by the string idService, which is NonNull because Room requires a non-null
 * primary key. The two name fields map to the columns name_service_ru and name_service_en.
 */
package ru.galrinia.smsactivate.model.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A service of the catalogue (table Service).
 */
@Entity
public class Service {
    @PrimaryKey
    @NonNull
    public String idService;

    @ColumnInfo(name = "name_service_ru")
    @NonNull
    public String nameServiceRu;

    @ColumnInfo(name = "name_service_en")
    @NonNull
    public String nameServiceEn;

    public Service(@NonNull String idService, @NonNull String nameServiceRu, @NonNull String nameServiceEn) {
        this.idService = idService;
        this.nameServiceRu = nameServiceRu;
        this.nameServiceEn = nameServiceEn;
    }
}
