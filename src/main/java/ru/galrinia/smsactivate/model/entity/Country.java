/*
 * Room entity keyed by idCountry, with one name column per language code under the ColumnInfo
 * names. Room builds rows through the four-argument constructor, whose parameter names match the
 * fields.
 */
package ru.galrinia.smsactivate.model.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A country of the catalogue (table Country).
 */
@Entity
public class Country {
    @PrimaryKey
    public int idCountry;

    @ColumnInfo(name = "name_ru")
    @NonNull
    public String nameRu;

    @ColumnInfo(name = "name_en")
    @NonNull
    public String nameEn;

    @ColumnInfo(name = "name_ch")
    @NonNull
    public String nameCh;

    public Country(int idCountry, @NonNull String nameRu, @NonNull String nameEn, @NonNull String nameCh) {
        this.idCountry = idCountry;
        this.nameRu = nameRu;
        this.nameEn = nameEn;
        this.nameCh = nameCh;
    }
}
