/*
 * Lets the user view and edit the settings of their pets. The pet list comes from the cached
 * GetPetsResponse. Tapping a row wraps that pet in a PetSettingsItem (mCurrentPet) and shows the
 * settings panel. The kind and gender toggles and the breed, birthday, weight, height and paw
 * dialogs write to mCurrentPet and then redraw the panel. Save checks the name, queues a
 * SetPetSettingsRequest, and on success SetPetSettingsRequestListener copies the values into the
 * matching cached PetItem. mCurrentPet is null whenever the panel is closed, and mCurrentPetIndex
 * is kept across recreation so the same pet reopens.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.CatBreedEnum;
import com.lorvirio.alarmmobile.android.businessobject.DogBreedEnum;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PetsPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.PetSettingsItem;
import com.lorvirio.alarmmobile.android.webservice.request.SetPetSettingsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetPetsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.PetItem;
import com.lorvirio.alarmmobile.android.webservice.response.SetPetSettingsResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Works in two modes that share one layout. In list mode the settings panel is hidden and
 * mCurrentPet is null. In edit mode the panel is visible over the list for one pet. With exactly
 * one pet the list mode is skipped: that pet opens at once, and cancelling or saving finishes the
 * fragment.
 */
public class PetSettingsFragment extends AlarmFragment
{
    private static final Logger log = Logger.getLogger(PetSettingsFragment.class.getCanonicalName());

    /**
     * Holds the pet being edited. It is set only by showPetSettings and set back to null by
     * cancel, back and a successful save. Panel handlers read it without a null check.
     */
    private PetSettingsItem mCurrentPet;
    /**
     * Position in mAdapterItems of the pet being edited, or -1 when none is open. It is written to
     * the saved state so the same pet reopens after recreation.
     */
    private int mCurrentPetIndex;
    private ListView mListView;
    private FrameLayout mSettingsLayout;
    /**
     * The pet list from the cached response. PetAdapter is built on this same list, and the save
     * listener changes its PetItems in place, so one notifyDataSetChanged shows a new name or paw
     * colour.
     */
    private ArrayList<PetItem> mAdapterItems;
    private ScrollView mSettingsScrollView;
    private EditText mPetName;
    private TextView mPetKindDog;
    private TextView mPetKindCat;
    private TextView mPetBreedText;
    private TextView mPetGenderMale;
    private TextView mPetGenderFemale;
    private TextView mPetBirthdayText;
    private TextView mPetWeightText;
    private TextView mPetHeightText;
    private TextView mPetPawPrintText;
    private EditText mPetActivityGoal;
    private PetAdapter mAdapter;
    private LinearLayout mButtonLayout;
    /**
     * Save label and spinner swap visibility while a save is in flight. The label's visibility
     * also serves as the flag that blocks a second save.
     */
    private TextView mSaveButtonText;
    private ProgressBar mSaveButtonProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Every view is looked up once here. Later methods and listeners use the fields, which
        // stay valid while this view exists.
        View rootView = inflater.inflate(R.layout.pet_settings_fragment, container, false);

        mListView = (ListView)rootView.findViewById(R.id.pet_settings_pet_list);
        mSettingsLayout = (FrameLayout)rootView.findViewById(R.id.pet_settings_pet_layout);
        mSettingsScrollView = (ScrollView)rootView.findViewById(R.id.pet_settings_pet_scroll_view);
        mPetName = (EditText)rootView.findViewById(R.id.pet_settings_pet_name);
        mPetKindDog = (TextView)rootView.findViewById(R.id.pet_settings_pet_kind_dog);
        mPetKindCat = (TextView)rootView.findViewById(R.id.pet_settings_pet_kind_cat);
        mPetBreedText = (TextView)rootView.findViewById(R.id.pet_settings_pet_breed_text);
        mPetGenderMale = (TextView)rootView.findViewById(R.id.pet_settings_pet_gender_male);
        mPetGenderFemale = (TextView)rootView.findViewById(R.id.pet_settings_pet_gender_female);
        mPetBirthdayText = (TextView)rootView.findViewById(R.id.pet_settings_pet_birthday_text);
        mPetWeightText = (TextView)rootView.findViewById(R.id.pet_settings_pet_weight_text);
        mPetHeightText = (TextView)rootView.findViewById(R.id.pet_settings_pet_height_text);
        mPetPawPrintText = (TextView)rootView.findViewById(R.id.pet_settings_pet_paw_print_text);
        mPetActivityGoal = (EditText)rootView.findViewById(R.id.pet_settings_pet_activity_goal);
        mButtonLayout = (LinearLayout)rootView.findViewById(R.id.pet_settings_button_layout);
        mSaveButtonText = (TextView)rootView.findViewById(R.id.pet_settings_save_button_text);
        mSaveButtonProgress = (ProgressBar)rootView.findViewById(R.id.pet_settings_save_button_progress);

        LinearLayout petBreed = (LinearLayout)rootView.findViewById(R.id.pet_settings_pet_breed);
        LinearLayout petBirthday = (LinearLayout)rootView.findViewById(R.id.pet_settings_pet_birthday);
        LinearLayout petWeight = (LinearLayout)rootView.findViewById(R.id.pet_settings_pet_weight);
        TextView petHeightHelp = (TextView)rootView.findViewById(R.id.pet_settings_pet_height_help);
        LinearLayout petHeight = (LinearLayout)rootView.findViewById(R.id.pet_settings_pet_height);
        LinearLayout petPawPrint = (LinearLayout)rootView.findViewById(R.id.pet_settings_pet_paw_print);
        TextView petActivityGoalHelp = (TextView)rootView.findViewById(R.id.pet_settings_pet_activity_goal_help);
        TextView cancelButton = (TextView)rootView.findViewById(R.id.pet_settings_cancel_button);
        FrameLayout saveButton = (FrameLayout)rootView.findViewById(R.id.pet_settings_save_button);

        // Changing the kind calls refreshPetSettings without text updates. The name and activity
        // goal the user has typed but not saved stay in their EditTexts instead of being reset
        // from mCurrentPet.
        mPetKindDog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCurrentPet.setPetKind(1); // dog
                refreshPetSettings();
            }
        });

        mPetKindCat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCurrentPet.setPetKind(2); // cat
                refreshPetSettings();
            }
        });

        // The breed list depends on the kind chosen at the moment the dialog opens. See
        // createPetBreedDialog.
        petBreed.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFragmentDialog(createPetBreedDialog());
            }
        });

        // Gender needs only the two buttons restyled, so this calls toggleButton directly instead
        // of a full refresh.
        mPetGenderMale.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCurrentPet.setPetGender(1); // male
                toggleButton(mPetGenderMale, mPetGenderFemale);
            }
        });

        mPetGenderFemale.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCurrentPet.setPetGender(2); // female
                toggleButton(mPetGenderFemale, mPetGenderMale);
            }
        });

        // Birthday, weight, height and paw colour each open a dialog. The dialog changes
        // mCurrentPet and redraws the panel when the user picks a value.
        petBirthday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFragmentDialog(createPetBirthdayDialog());
            }
        });

        petWeight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFragmentDialog(createPetWeightDialog());
            }
        });

        petHeight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFragmentDialog(createPetHeightDialog());
            }
        });

        petPawPrint.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFragmentDialog(createPetPawDialog());
            }
        });

        petHeightHelp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFragmentDialog(createHeightHelpDialog());
            }
        });

        petActivityGoalHelp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showFragmentDialog(createActivityGoalHelpDialog());
            }
        });

        // With one pet there is no list to go back to, so the fragment closes. Otherwise the panel
        // hides and edits are dropped, because showPetSettings builds a new PetSettingsItem the
        // next time a pet opens.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mAdapterItems.size() == 1)
                {
                    finishFragment();
                }
                else
                {
                    mSettingsLayout.setVisibility(View.GONE);
                    mCurrentPet = null;
                    mCurrentPetIndex = -1;
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The label is hidden while a request is pending, so taps during a save do nothing
                // and cannot queue a second request.
                if (mCurrentPet != null && mSaveButtonText.getVisibility() == View.VISIBLE)
                {
                    final String petName = mPetName.getText().toString();

                    if (StringUtils.isNullOrEmpty(petName))
                    {
                        showToastFromBackground(R.string.tagg_settings_toast_missing_name);
                    }
                    else
                    {
                        // Names must be unique among the other pets, matched by exact,
                        // case-sensitive equals. Example: while editing pet 7, the name "Rex" is
                        // refused if pet 5 is called "Rex". Pet 7 keeping its own name "Rex"
                        // passes because its id matches.
                        if (mAdapterItems.size() > 1)
                        {
                            for (PetItem pet : mAdapterItems)
                            {
                                if (pet.getPetId() != mCurrentPet.getPetId() && pet.getPetName().equals(petName))
                                {
                                    showToastFromBackground(getString(R.string.tagg_settings_toast_duplicate_name, petName));
                                    return;
                                }
                            }
                        }

                        mCurrentPet.setPetName(petName);

                        // An empty or non-numeric goal becomes 0. For example "" gives 0.0, "12.5"
                        // gives 12.5 and "abc" gives 0.0.
                        double activityGoal = 0;

                        try
                        {
                            activityGoal = Double.parseDouble(mPetActivityGoal.getText().toString());
                        }
                        catch (NumberFormatException e) {}

                        mCurrentPet.setDailyActivityGoal(activityGoal);

                        SetPetSettingsRequest request = new SetPetSettingsRequest(getSelectedCustomerId(), mCurrentPet);
                        // The listener takes mCurrentPet when it is built. Its response therefore
                        // updates the pet that was saved, even if the user opens another pet
                        // before it arrives.
                        request.setListener(new SetPetSettingsRequestListener(request));
                        getApplicationInstance().getRequestProcessor().queueRequest(request);

                        // The spinner replaces the label until the listener puts the label back,
                        // on success or on error.
                        mSaveButtonText.setVisibility(View.GONE);
                        mSaveButtonProgress.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        setGlyph(mPetPawPrintText, '\ue600');
        setGlyph(petHeightHelp, '\ue61e');
        setGlyph(petActivityGoalHelp, '\ue61e');
        setGlyph((TextView) rootView.findViewById(R.id.pet_settings_pet_breed_arrow), '\ue65c');
        setGlyph((TextView) rootView.findViewById(R.id.pet_settings_pet_birthday_arrow), '\ue65c');
        setGlyph((TextView) rootView.findViewById(R.id.pet_settings_pet_weight_arrow), '\ue65c');
        setGlyph((TextView) rootView.findViewById(R.id.pet_settings_pet_height_arrow), '\ue65c');
        setGlyph((TextView) rootView.findViewById(R.id.pet_settings_pet_paw_print_arrow), '\ue65c');

        // With no cached response the list is empty: nothing shows and no panel opens.
        GetPetsResponse response = getCachedResponse(GetPetsResponse.class);

        if (response != null)
        {
            mAdapterItems = response.getPets();
        }
        else
        {
            mAdapterItems = new ArrayList<PetItem>();
        }

        mAdapter = new PetAdapter(mAdapterItems);
        mListView.setAdapter(mAdapter);

        // A restored index is used only if it still falls inside the current list. Otherwise a
        // list with a single pet opens that pet. Example: saved index 2 with two pets is skipped
        // and the list is shown. With one pet, index 0 is opened instead.
        mCurrentPetIndex = savedInstanceState != null ? savedInstanceState.getInt("CURRENT_PET_INDEX", -1) : -1;

        if (mCurrentPetIndex > -1 && mCurrentPetIndex < mAdapterItems.size())
        {
            showPetSettings(mAdapterItems.get(mCurrentPetIndex));
        }
        else if (mAdapterItems.size() == 1)
        {
            mCurrentPetIndex = 0;
            showPetSettings(mAdapterItems.get(0));
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the index is saved, not unsaved field edits. After recreation, showPetSettings
        // reloads the pet from the cached PetItem.
        outState.putInt("CURRENT_PET_INDEX", mCurrentPetIndex);
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new PetsPermissionsChecker();
    }

    @Override
    public boolean hasTitle()
    {
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.menu_pets;
    }

    /**
     * Hides the cancel/save bar while the soft keyboard is up.
     */
    @Override
    public void onKeyboardChanged(boolean hasKeyboard)
    {
        mButtonLayout.setVisibility(hasKeyboard ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns true when the back press was used to close an open panel over a list of several
     * pets. Otherwise it returns false so the caller handles back, which covers the single-pet
     * case and the plain list.
     */
    @Override
    public boolean handleBackButton()
    {
        boolean result = true;

        if (mCurrentPet != null && mAdapterItems.size() > 1)
        {
            mSettingsLayout.setVisibility(View.GONE);
            mCurrentPet = null;
            mCurrentPetIndex = -1;
        }
        else
        {
            result = false;
        }

        return result;
    }

    /**
     * Passing true loads the name and goal EditTexts as well. Scrolling to the top stops a new pet
     * from opening at the scroll position left by the previous one.
     */
    private void showPetSettings(PetItem pet)
    {
        mCurrentPet = new PetSettingsItem(pet);
        refreshPetSettings(true);
        mSettingsLayout.setVisibility(View.VISIBLE);
        mSettingsScrollView.scrollTo(0, 0);
    }

    /**
     * The selected button is shown as disabled with white text, which also makes it unclickable.
     * The other button is enabled and gets its normal colour through setTextColorForButton.
     */
    private void toggleButton(TextView button1, TextView button2)
    {
        button1.setEnabled(false);
        button1.setTextColor(getResources().getColor(R.color.white));
        button2.setEnabled(true);
        setTextColorForButton(button2);
    }

    private void refreshPetSettings()
    {
        refreshPetSettings(false);
    }

    /**
     * Redraws every panel control from mCurrentPet. The two EditTexts are overwritten only when
     * updateTextControls is true, which happens when a pet is first opened.
     */
    private void refreshPetSettings(boolean updateTextControls)
    {
        if (updateTextControls)
        {
            mPetName.setText(mCurrentPet.getPetName());
            // The goal is shown cut to an int, so 12.7 appears as "12". Saving then parses "12"
            // back as 12.0.
            mPetActivityGoal.setText(String.format("%d", (int) mCurrentPet.getDailyActivityGoal()));
        }

        // Any kind other than 2 shows as dog, and any gender other than 2 shows as male.
        if (mCurrentPet.getPetKind() == 2) // cat
        {
            toggleButton(mPetKindCat, mPetKindDog);
        }
        else
        {
            toggleButton(mPetKindDog, mPetKindCat);
        }

        mPetBreedText.setText(mCurrentPet.getPetBreedDesc());

        if (mCurrentPet.getPetGender() == 2) // female
        {
            toggleButton(mPetGenderFemale, mPetGenderMale);
        }
        else
        {
            toggleButton(mPetGenderMale, mPetGenderFemale);
        }

        // The birthday dialog stores midnight UTC. Subtracting the local offset moves that instant
        // to local midnight, so the local date format shows the same calendar day. Example in
        // UTC-7: midnight UTC on 10 March is 17:00 on 9 March locally. The offset is -7h, so 7h is
        // added, giving 00:00 on 10 March locally.
        TimeZone tz = TimeZone.getDefault();
        long offsetGmt = mCurrentPet.getPetBirthday().getTime();
        offsetGmt -= tz.getOffset(offsetGmt);
        mPetBirthdayText.setText(DateFormat.getDateFormat(getMainActivity()).format(new Date(offsetGmt)));

        // Weight and height are cut to whole numbers for display, the same whole steps the picker
        // dialogs offer.
        mPetWeightText.setText(getString(R.string.tagg_settings_lbs, (int)mCurrentPet.getPetWeight()));
        mPetHeightText.setText(getString(R.string.tagg_settings_inches, (int)mCurrentPet.getPetHeight()));

        mPetPawPrintText.setTextColor(mCurrentPet.getPetPawColorParsed());
    }

    /**
     * Builds the breed picker. The adapter and the click handler both read the kind when they run,
     * and both index the same VALUES array, so a row position always maps to the breed shown in
     * that row.
     */
    private AlarmDialogFragment createPetBreedDialog()
    {
        return new AlarmDialogFragment()
        {
            @Override
            protected BaseAdapter getItemAdapter()
            {
                if (mCurrentPet.getPetKind() == 2) // cat
                {
                    return new CatBreedAdapter(getMainActivity());
                }
                else // Dog
                {
                    return new DogBreedAdapter();
                }
            }

            @Override
            protected AdapterView.OnItemClickListener getOnItemClickListener()
            {
                return new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                    {
                        if (mCurrentPet.getPetKind() == 2) // cat
                        {
                            // Choosing a breed redraws the panel so the new breed text shows
                            // before the dialog closes.
                            mCurrentPet.setPetBreed(CatBreedEnum.VALUES[position]);
                        }
                        else // Dog
                        {
                            mCurrentPet.setPetBreed(DogBreedEnum.VALUES[position]);
                        }

                        refreshPetSettings();
                        getDialog().dismiss();
                    }
                };
            }

            // Fast scroll uses the SectionIndexer in the breed adapters to jump by first letter.
            @Override
            protected boolean getEnableFastScroll()
            {
                return true;
            }
        };
    }

    /**
     * Builds the birthday picker. It edits a DatePicker and writes the chosen date to mCurrentPet
     * as midnight UTC.
     */
    private AlarmDialogFragment createPetBirthdayDialog()
    {
        return new AlarmDialogFragment()
        {
            private DatePicker mmDatePicker;

            @Override
            protected View getCustomView()
            {
                // The DatePicker is built once per dialog and reused when getCustomView runs
                // again, so the user's current choice is kept. It starts from the stored birthday
                // read in UTC, matching how the date is written back.
                if (mmDatePicker == null)
                {
                    mmDatePicker = new DatePicker(getMainActivity());
                    mmDatePicker.setCalendarViewShown(false);
                    mmDatePicker.setSpinnersShown(true);

                    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    c.setTime(mCurrentPet.getPetBirthday());
                    mmDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                }

                return mmDatePicker;
            }

            @Override
            protected void initPositiveButton(TextView positiveButtonTextView)
            {
                // The button is labelled as a dismiss but also saves the chosen date. Only the
                // negative button closes the dialog without a change.
                positiveButtonTextView.setText(R.string.generic_dialog_dismiss);
                positiveButtonTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        // clear() zeroes the hour, minute, second and millisecond fields, so the
                        // stored Date is exactly midnight UTC of the picked day. DatePicker months
                        // and Calendar months are both zero-based, so the values carry over
                        // unchanged.
                        c.clear();
                        c.set(mmDatePicker.getYear(), mmDatePicker.getMonth(), mmDatePicker.getDayOfMonth());
                        mCurrentPet.setPetBirthday(new Date(c.getTimeInMillis()));
                        refreshPetSettings();
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView negativeButtonTextView)
            {
                negativeButtonTextView.setText(R.string.generic_dialog_cancel_button_negative);
                negativeButtonTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getDialog().dismiss();
                    }
                });
            }
        };
    }

    /**
     * Lists every whole weight from the pet's minimum to its maximum. Row position plus the
     * minimum is the weight, so with a minimum of 5 the row at position 10 sets 15.
     */
    private AlarmDialogFragment createPetWeightDialog()
    {
        return new AlarmDialogFragment()
        {
            @Override
            protected BaseAdapter getItemAdapter()
            {
                return new PetWeightHeightAdapter(
                        mCurrentPet.getMinPossibleWeight(),
                        mCurrentPet.getMaxPossibleWeight(),
                        R.string.tagg_settings_lbs);
            }

            @Override
            protected AdapterView.OnItemClickListener getOnItemClickListener()
            {
                return new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                    {
                        mCurrentPet.setPetWeight(mCurrentPet.getMinPossibleWeight() + position);
                        refreshPetSettings();
                        getDialog().dismiss();
                    }
                };
            }
        };
    }

    /**
     * The height picker works the same way as weight, with inches instead of pounds. Row position
     * plus the minimum height is the chosen height.
     */
    private AlarmDialogFragment createPetHeightDialog()
    {
        return new AlarmDialogFragment()
        {
            @Override
            protected BaseAdapter getItemAdapter()
            {
                return new PetWeightHeightAdapter(
                        mCurrentPet.getMinPossibleHeight(),
                        mCurrentPet.getMaxPossibleHeight(),
                        R.string.tagg_settings_inches);
            }

            @Override
            protected AdapterView.OnItemClickListener getOnItemClickListener()
            {
                return new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                    {
                        mCurrentPet.setPetHeight(mCurrentPet.getMinPossibleHeight() + position);
                        refreshPetSettings();
                        getDialog().dismiss();
                    }
                };
            }
        };
    }

    private AlarmDialogFragment createPetPawDialog()
    {
        // Hex colours without a leading '#'. PawColorAdapter adds it before parsing. The same
        // array backs the adapter and the click handler, so a row position picks the colour shown
        // in that row.
        final String[] colors = {
                "ac523c",
                "f59434",
                "ee6ea8",
                "2f7c40",
                "854e9b",
                "3d67ae",
                "754d2d",
                "364a5e",
                "3ca6db",
                "040707"
        };

        return new AlarmDialogFragment()
        {
            @Override
            protected BaseAdapter getItemAdapter()
            {
                return new PawColorAdapter(colors);
            }

            @Override
            protected AdapterView.OnItemClickListener getOnItemClickListener()
            {
                return new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                    {
                        mCurrentPet.setPetPawColor(colors[position]);
                        refreshPetSettings();
                        getDialog().dismiss();
                    }
                };
            }
        };
    }

    /**
     * A message dialog with only a dismiss button.
     */
    private AlarmDialogFragment createHeightHelpDialog()
    {
        return new AlarmDialogFragment()
        {
            @Override
            protected String getMessage()
            {
                return getString(R.string.tagg_settings_help_height);
            }

            @Override
            protected void initPositiveButton(TextView positiveButtonTextView)
            {
                positiveButtonTextView.setText(R.string.generic_dialog_dismiss);
                positiveButtonTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getDialog().dismiss();
                    }
                });
            }
        };
    }

    /**
     * An information-only list that pairs each activity goal title with its description. Row
     * clicks are disabled and the click listener does nothing. Only the dismiss button acts.
     */
    private AlarmDialogFragment createActivityGoalHelpDialog()
    {
        return new AlarmDialogFragment()
        {
            @Override
            protected BaseAdapter getItemAdapter()
            {
                return new ActivityGoalHelpAdapter(
                  getResources().getStringArray(R.array.tagg_settings_help_activity_goal_titles),
                  getResources().getStringArray(R.array.tagg_settings_help_activity_goal_descriptions)
                );
            }

            @Override
            protected AdapterView.OnItemClickListener getOnItemClickListener()
            {
                return new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                    {
                        // Do nothing.
                    }
                };
            }

            @Override
            protected boolean shouldDisableListItemClicks()
            {
                return true;
            }

            @Override
            protected void initPositiveButton(TextView positiveButtonTextView)
            {
                positiveButtonTextView.setText(R.string.generic_dialog_dismiss);
                positiveButtonTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getDialog().dismiss();
                    }
                });
            }
        };
    }

    /**
     * Draws one row per pet: the paw glyph in the pet's colour, the name and an arrow. Each click
     * handler holds its own position and PetItem.
     */
    private class PetAdapter extends ArrayAdapter<PetItem>
    {
        private LayoutInflater mmInflater;

        public PetAdapter(ArrayList<PetItem> objects)
        {
            super(getMainActivity(), R.layout.pet_settings_pet_row, objects);
            mmInflater = LayoutInflater.from(getMainActivity());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // mListView is passed as the parent only so layout params are applied; with false
                // the row is not attached here. Reused convertViews are fully rebound below,
                // including a fresh click listener.
                convertView = mmInflater.inflate(R.layout.pet_settings_pet_row, mListView, false);
            }

            TextView pawGlyph = (TextView)convertView.findViewById(R.id.pet_settings_row_paw_glyph);
            TextView petName = (TextView)convertView.findViewById(R.id.pet_settings_row_pet_name);
            TextView arrowGlyph = (TextView)convertView.findViewById(R.id.pet_settings_row_arrow_glyph);

            final PetItem pet = getItem(position);
            pawGlyph.setTextColor(pet.getPawColorParsed());
            setGlyph(pawGlyph, '\ue600');
            petName.setText(pet.getPetName());
            setGlyph(arrowGlyph, '\ue601');

            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The index is set before showPetSettings, so a save of state right after the
                    // panel opens keeps this pet.
                    mCurrentPetIndex = position;
                    showPetSettings(pet);
                }
            });

            return convertView;
        }
    }

    /**
     * getItem returns null and getItemId returns 0, so only getView supplies content. Titles and
     * descriptions are paired by index, and the row count comes from the titles array.
     */
    private class ActivityGoalHelpAdapter extends BaseAdapter
    {
        private LayoutInflater mmInflater;
        private String[] mmTitles;
        private String[] mmDescriptions;

        public ActivityGoalHelpAdapter(String[] titles, String[] descriptions)
        {
            mmInflater = LayoutInflater.from(getMainActivity());
            mmTitles = titles;
            mmDescriptions = descriptions;
        }

        @Override
        public int getCount()
        {
            return mmTitles.length;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            convertView = ((convertView == null) ?
              mmInflater.inflate(R.layout.activity_goal_help_item, parent, false) :
              convertView);

            TextView title = (TextView)convertView.findViewById(R.id.activity_goal_help_title);
            TextView description = (TextView)convertView.findViewById(R.id.activity_goal_help_description);

            title.setText(mmTitles[position]);
            description.setText(mmDescriptions[position]);

            return convertView;
        }
    }

    /**
     * Each row is the paw glyph drawn in one colour from the array. The '#' prefix makes the hex
     * string a form Color.parseColor accepts.
     */
    private class PawColorAdapter extends ArrayAdapter<String>
    {
        private LayoutInflater mmInflater;

        public PawColorAdapter(String[] items)
        {
            super(getMainActivity(), R.layout.dialog_item, items);
            mmInflater = LayoutInflater.from(getMainActivity());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = mmInflater.inflate(R.layout.dialog_item, mListView, false);
            }

            TextView text = (TextView)convertView.findViewById(android.R.id.text1);
            setGlyph(text, '\ue600');
            text.setTextColor(Color.parseColor("#" + getItem(position)));
            text.setTextSize(20.0f);

            return convertView;
        }
    }

    /**
     * Builds an inclusive range of whole numbers, so min 5 and max 8 give four rows: 5, 6, 7 and
     * 8. getItem returns the boxed value, which fills the format argument of mmTextResId.
     */
    private class PetWeightHeightAdapter extends BaseAdapter
    {
        private LayoutInflater mmInflater;
        private int mmMin;
        private int mmCount;
        private int mmTextResId;

        public PetWeightHeightAdapter(int min, int max, int textResId)
        {
            mmInflater = LayoutInflater.from(getMainActivity());
            mmMin = min;
            mmCount = max - min + 1;
            mmTextResId = textResId;
        }

        @Override
        public int getCount()
        {
            return mmCount;
        }

        @Override
        public Object getItem(int position)
        {
            return mmMin + position;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = mmInflater.inflate(R.layout.dialog_item, parent, false);
            }

            TextView text = (TextView)convertView.findViewById(android.R.id.text1);
            text.setText(getString(mmTextResId, getItem(position)));

            return convertView;
        }
    }

    /**
     * Lists DogBreedEnum.VALUES in order. The SectionIndexer methods hand off to the enum's static
     * first-letter helpers so fast scroll can jump by letter.
     */
    private class DogBreedAdapter extends ArrayAdapter<DogBreedEnum> implements SectionIndexer
    {
        public DogBreedAdapter()
        {
            super(getMainActivity(), R.layout.dialog_item, DogBreedEnum.VALUES);
        }

        @Override
        public Object[] getSections()
        {
            return DogBreedEnum.getFirstLetters();
        }

        @Override
        public int getPositionForSection(int i)
        {
            return DogBreedEnum.getPositionForSection(i);
        }

        @Override
        public int getSectionForPosition(int i)
        {
            return DogBreedEnum.getSectionForPosition(i);
        }
    }

    /**
     * The cat version of DogBreedAdapter, backed by CatBreedEnum.VALUES and its first-letter
     * helpers.
     */
    private class CatBreedAdapter extends ArrayAdapter<CatBreedEnum> implements SectionIndexer
    {
        public CatBreedAdapter(Context context)
        {
            super(context, R.layout.dialog_item, CatBreedEnum.VALUES);
        }

        @Override
        public Object[] getSections()
        {
            return CatBreedEnum.getFirstLetters();
        }

        @Override
        public int getPositionForSection(int i)
        {
            return CatBreedEnum.getPositionForSection(i);
        }

        @Override
        public int getSectionForPosition(int i)
        {
            return CatBreedEnum.getSectionForPosition(i);
        }
    }

    /**
     * Handles the save response for the pet captured in mmPet. On success it copies the saved
     * values into the cached PetItem with the same id and returns the screen to list mode. On
     * error it only restores the save button.
     */
    private class SetPetSettingsRequestListener extends BaseMainActivityTokenRequestListener<SetPetSettingsResponse>
    {
        private final PetSettingsItem mmPet;

        public SetPetSettingsRequestListener(SetPetSettingsRequest request)
        {
            super(PetSettingsFragment.this.getApplicationInstance(), PetSettingsFragment.this.getMainActivity(), request);
            // Captured here because mCurrentPet may be cleared or replaced before the response
            // arrives.
            mmPet = mCurrentPet;
        }

        @Override
        protected void notifyTokenValid(SetPetSettingsResponse response)
        {
            // The fields are compared before they are overwritten. A change to breed, gender,
            // height, weight, birthday or activity goal gives the detailed toast. Changes only to
            // name, kind or paw colour count as a simple rename and give the short toast.
            if (!response.getHasError())
            {
                boolean simpleRename = true;

                for (PetItem pet : mAdapterItems)
                {
                    if (pet.getPetId() == mmPet.getPetId())
                    {
                        if (pet.getPetBreed().getPetBreedId() != mmPet.getPetBreedId() ||
                            pet.getPetGender().getPetGenderId() != mmPet.getPetGender() ||
                            pet.getPetHeight() != mmPet.getPetHeight() ||
                            pet.getPetWeight() != mmPet.getPetWeight() ||
                            !pet.getBirthDateUtcParsed().equals(mmPet.getPetBirthday()) ||
                            pet.getDailyActivityGoal() != mmPet.getDailyActivityGoal())
                        {
                            simpleRename = false;
                        }

                        pet.setPetName(mmPet.getPetName());
                        pet.getPetKind().setPetKindId(mmPet.getPetKind());
                        pet.getPetKind().setPetKindDescription(mmPet.getPetKindDesc());
                        pet.setPawColor(mmPet.getPetPawColor());
                        pet.getPetBreed().setPetBreedId(mmPet.getPetBreedId());
                        pet.getPetBreed().setPetBreedDescription(mmPet.getPetBreedDesc());
                        pet.getPetGender().setPetGenderId(mmPet.getPetGender());
                        pet.getPetGender().setPetGenderDescription(mmPet.getPetGenderDesc());
                        pet.setPetWeight(mmPet.getPetWeight());
                        pet.setPetHeight(mmPet.getPetHeight());
                        // The cached PetItem keeps its birthday as a formatted string, so the Date
                        // is written back through StringUtils.GMT_PARSING_FORMAT.
                        pet.setBirthDateUtc(StringUtils.GMT_PARSING_FORMAT.format(mmPet.getPetBirthday()));
                        pet.setDailyActivityGoal(mmPet.getDailyActivityGoal());
                        break;
                    }
                }

                if (simpleRename)
                {
                    PetSettingsFragment.this.showToastFromBackground(R.string.tagg_settings_toast_settings_saved);
                }
                else
                {
                    String text = PetSettingsFragment.this.getString(R.string.tagg_settings_toast_settings_saved_detail, mmPet.getPetName());

                    for (int i = 0; i < 2; i++)
                    {
                        PetSettingsFragment.this.showToastFromBackground(text);
                    }
                }

                // View changes are posted with runOnUiThread, while toasts go through
                // showToastFromBackground. notifyDataSetChanged redraws rows from the PetItems
                // changed above.
                PetSettingsFragment.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mAdapter.notifyDataSetChanged();

                        // This follows the cancel button's rule. One pet closes the fragment, and
                        // several pets return to the list with the save label restored for the
                        // next edit.
                        if (mAdapterItems.size() == 1)
                        {
                            finishFragment();
                        }
                        else
                        {
                            mSettingsLayout.setVisibility(View.GONE);
                            mCurrentPet = null;
                            mCurrentPetIndex = -1;
                            mSaveButtonText.setVisibility(View.VISIBLE);
                            mSaveButtonProgress.setVisibility(View.GONE);
                        }
                    }
                });
            }
            else
            {
                // On error the panel stays open with its edits, so the user can retry once the
                // save label is back.
                PetSettingsFragment.this.showToastFromBackground(R.string.tagg_settings_toast_settings_error);
                log.warning("Save pet settings failed: " + response.getErrorMessage());

                PetSettingsFragment.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mSaveButtonText.setVisibility(View.VISIBLE);
                        mSaveButtonProgress.setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        protected void doRequestFinished() {}
    }
}
