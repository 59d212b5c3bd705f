/*
 * Copies a server-supplied PetItem into an object the pet settings code can edit before it is sent
 * back. The constructor reads every value from the PetItem once, and afterwards the getters and
 * setters work only on these fields. Breed is stored twice, once as a cat breed and once as a dog
 * breed. The current mPetKind decides which of the two the breed getters read. This lets the kind
 * be switched without losing or invalidating the breed of the other species.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import android.graphics.Color;

import com.lorvirio.alarmmobile.android.businessobject.CatBreedEnum;
import com.lorvirio.alarmmobile.android.businessobject.DogBreedEnum;
import com.lorvirio.alarmmobile.android.webservice.response.PetItem;

import java.util.Date;

public class PetSettingsItem
{
    private int             mPetId;
    private String          mPetName;
    private int             mPetKind;
    private String          mPetKindDesc;
    private String          mPetPawColor;
    /**
     * Colour int matching mPetPawColor; setPetPawColor is the only setter, and it updates both
     * fields together.
     */
    private int             mPetPawColorParsed;
    private CatBreedEnum    mPetBreedCat;
    private DogBreedEnum    mPetBreedDog;
    private int             mPetGender;
    private String          mPetGenderDesc;
    private double          mPetHeight;
    private double          mPetWeight;
    /**
     * The four possible-range bounds come from the server and have no setters; nothing in this
     * class checks the weight or height setters against them.
     */
    private int             mMinPossibleWeight;
    private int             mMaxPossibleWeight;
    private int             mMinPossibleHeight;
    private int             mMaxPossibleHeight;
    private Date            mPetBirthday;
    private double          mDailyActivityGoal;

    public PetSettingsItem(PetItem pet)
    {
        mPetId = pet.getPetId();
        mPetName = pet.getPetName();
        mPetKind = pet.getPetKind().getPetKindId();
        mPetKindDesc = pet.getPetKind().getPetKindDescription();
        mPetPawColor = pet.getPawColor();
        mPetPawColorParsed = pet.getPawColorParsed();
        // pet kind 2 is a cat, anything else is treated as a dog
        if(mPetKind == 2)
        {
            mPetBreedCat = CatBreedEnum.fromId(pet.getPetBreed().getPetBreedId());
            // The species that does not match the kind gets the first constant of its enum as a
            // placeholder, so a later setPetKind still finds a breed to report.
            mPetBreedDog = DogBreedEnum.VALUES[0];
        }
        else
        {
            mPetBreedDog = DogBreedEnum.fromId(pet.getPetBreed().getPetBreedId());
            mPetBreedCat = CatBreedEnum.VALUES[0];
        }
        mPetGender = pet.getPetGender().getPetGenderId();
        mPetGenderDesc = pet.getPetGender().getPetGenderDescription();
        mPetHeight = pet.getPetHeight();
        mPetWeight = pet.getPetWeight();
        mMinPossibleWeight = pet.getMinPossibleWeight();
        mMaxPossibleWeight = pet.getMaxPossibleWeight();
        mMinPossibleHeight = pet.getMinPossibleHeight();
        mMaxPossibleHeight = pet.getMaxPossibleHeight();
        mPetBirthday = pet.getBirthDateUtcParsed();
        mDailyActivityGoal = pet.getDailyActivityGoal();
    }

    public int getPetId()
    {
        return mPetId;
    }

    public String getPetName()
    {
        return mPetName;
    }

    public int getPetKind()
    {
        return mPetKind;
    }

    public String getPetKindDesc()
    {
        return mPetKindDesc;
    }

    public String getPetPawColor()
    {
        return mPetPawColor;
    }

    public int getPetPawColorParsed()
    {
        return mPetPawColorParsed;
    }

    public int getPetBreedId()
    {
        // Reads mPetKind at call time, so after setPetKind(2) this returns the cat breed's id even
        // if the pet was loaded as a dog.
        return (mPetKind == 2) ? mPetBreedCat.id() : mPetBreedDog.id();
    }

    public String getPetBreedDesc()
    {
        return (mPetKind == 2) ? mPetBreedCat.toString() : mPetBreedDog.toString();
    }

    public int getPetGender()
    {
        return mPetGender;
    }

    public String getPetGenderDesc()
    {
        return mPetGenderDesc;
    }

    public double getPetWeight()
    {
        return mPetWeight;
    }

    public double getPetHeight()
    {
        return mPetHeight;
    }

    public int getMinPossibleWeight()
    {
        return mMinPossibleWeight;
    }

    public int getMaxPossibleWeight()
    {
        return mMaxPossibleWeight;
    }

    public int getMinPossibleHeight()
    {
        return mMinPossibleHeight;
    }

    public int getMaxPossibleHeight()
    {
        return mMaxPossibleHeight;
    }

    public Date getPetBirthday()
    {
        return mPetBirthday;
    }

    public double getDailyActivityGoal()
    {
        return mDailyActivityGoal;
    }

    public void setPetName(String petName)
    {
        this.mPetName = petName;
    }

    public void setPetKind(int petKind)
    {
        // Changes only the kind; mPetKindDesc keeps the description read in the constructor, while
        // the breed getters switch to the other species' field at once.
        this.mPetKind = petKind;
    }

    public void setPetPawColor(String petPawColor)
    {
        this.mPetPawColor = petPawColor;
        // The stored string carries no leading '#', so one is prepended; for example "FF8800"
        // becomes "#FF8800" and parses to the opaque int 0xFFFF8800. Color.parseColor throws
        // IllegalArgumentException on unparseable input, and by then mPetPawColor has already been
        // replaced.
        this.mPetPawColorParsed = Color.parseColor("#" + petPawColor);
    }

    /**
     * Overloaded on the enum type; each overload writes only its own species' field, whatever the
     * current kind is.
     */
    public void setPetBreed(DogBreedEnum petBreed)
    {
        this.mPetBreedDog = petBreed;
    }

    public void setPetBreed(CatBreedEnum petBreed)
    {
        this.mPetBreedCat = petBreed;
    }

    public void setPetGender(int petGender)
    {
        this.mPetGender = petGender;
    }

    public void setPetWeight(double petWeight)
    {
        this.mPetWeight = petWeight;
    }

    public void setPetHeight(double petHeight)
    {
        this.mPetHeight = petHeight;
    }

    public void setPetBirthday(Date petBirthday)
    {
        this.mPetBirthday = petBirthday;
    }

    public void setDailyActivityGoal(double dailyActivityGoal)
    {
        this.mDailyActivityGoal = dailyActivityGoal;
    }
}
