/*
 * Describes one credit entry whose id, symbol, image URL, percentage, fiat amount, __v and name
 * come from JSON; a bitmap and two totals are set in code. Parceling works as a pair.
 * writeToParcel writes the fields in a fixed order, and the protected Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Adding or moving a field therefore means
 * changing both methods in step.
 */
package co.quadano.sdk.pojo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Model that Gson fills from JSON and that can also be passed through a Parcel; its state
 * survives parceling.
 */
public class CreditModel implements Parcelable {
    /**
     * CREATOR is what Android calls to rebuild instances from a Parcel; newArray only sizes an
     * empty array.
     */
    public static final Creator<CreditModel> CREATOR = new Creator<CreditModel>() {
        @Override
        public CreditModel createFromParcel(Parcel in) {
            return new CreditModel(in);
        }

        @Override
        public CreditModel[] newArray(int size) {
            return new CreditModel[size];
        }
    };
    @SerializedName("_id")
    private String id;
    @SerializedName("symbol")
    private String symbol;
    @SerializedName("imageURL")
    private String imageUrl;
    @SerializedName("percentage")
    private Double per;
    @SerializedName("fiatCurrency")
    private Double fiatCurrency;
    /**
     * As a primitive int, value reads 0 when __v is absent, while the Double fields stay null.
     */
    @SerializedName("__v")
    private int value;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * Bitmap, name and the two totals are written to the Parcel after the JSON-backed fields.
     */
    private Bitmap coinBitmap;
    private Double totalPayableAmount;
    /**
     * The chained assignment also sets totalPayableAmount, so both totals start at 0.0 whenever a
     * constructor runs; the Parcel constructor then overwrites both.
     */
    private Double totalAmount = totalPayableAmount = 0d;
    @SerializedName("name")
    private String name;

    public Bitmap getCoinBitmap() {
        return coinBitmap;
    }

    public void setCoinBitmap(Bitmap coinBitmap) {
        this.coinBitmap = coinBitmap;
    }

    public Double getTotalPayableAmount() {
        return totalPayableAmount;
    }

    public void setTotalPayableAmount(Double totalPayableAmount) {
        this.totalPayableAmount = totalPayableAmount;
    }

    protected CreditModel(Parcel in) {
        id = in.readString();
        symbol = in.readString();
        imageUrl = in.readString();
        // A flag byte of 0 marks a null per, and no double follows it; reading a double anyway
        // would consume eight bytes belonging to the next field and shift every later read.
        if (in.readByte() == 0) {
            per = null;
        } else {
            per = in.readDouble();
        }
        if (in.readByte() == 0) {
            fiatCurrency = null;
        } else {
            fiatCurrency = in.readDouble();
        }
        value = in.readInt();
        createdAt = in.readString();
        name = in.readString();
        // readValue returns null when writeValue stored null, so a total that was null before
        // parceling comes back as null rather than 0.0.
        totalPayableAmount = (Double) in.readValue(Double.class.getClassLoader());
        totalAmount = (Double) in.readValue(Double.class.getClassLoader());
        coinBitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Double getPer() {
        return per;
    }

    public void setPer(Double per) {
        this.per = per;
    }

    public Double getFiatCurrency() {
        return fiatCurrency;
    }

    public void setFiatCurrency(Double fiatCurrency) {
        this.fiatCurrency = fiatCurrency;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getName() {
        // Falls back to symbol when name is null: with name null and symbol "XYZ" the result is
        // "XYZ". An empty name is not null and is returned as is.
        if (name != null) {
            return name;
        }

        return symbol;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(symbol);
        dest.writeString(imageUrl);
        // per and fiatCurrency each get a presence byte: per = 12.5 writes 1 and then 12.5, while
        // per = null writes only 0, which matches the checks in the constructor.
        if (per == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(per);
        }
        if (fiatCurrency == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(fiatCurrency);
        }
        dest.writeInt(value);
        dest.writeString(createdAt);
        dest.writeString(name);
        dest.writeValue(totalPayableAmount);
        dest.writeValue(totalAmount);
        dest.writeParcelable(coinBitmap, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
