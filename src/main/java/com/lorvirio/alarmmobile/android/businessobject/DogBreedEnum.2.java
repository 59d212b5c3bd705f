package com.lorvirio.alarmmobile.android.businessobject;

/**
 * Each constant carries a fixed English display text, kept only in the switch in toString().
 * Enum.valueOf matches name(), not this text, so valueOf("Afghan Hound") throws
 * IllegalArgumentException while valueOf("AFGHAN_HOUND") succeeds. Anything read back from a
 * display string has to be matched against toString() itself.
 */
public enum DogBreedEnum {
    /**
     * This semicolon ends the constant list. Java requires it before the methods declared in an
     * enum body.
     */
    ;

    /**
     * Returns the display name of the breed, or the constant's name when no display name is defined.
     */
    @Override
    public String toString() {
        // The compiler accepts returning str only because every case and the default branch assign
        // it. A new branch that leaves it unassigned will not compile.
        String str;
        // Inside an instance method this is never null, so switching on it cannot throw
        // NullPointerException. The order of the cases has no effect on the result; only the
        // matching label counts.
        switch (this) {
            // Every case ends in break. Without one, control falls into the next case, and str is
            // overwritten with the next constant's text.
            case AFFENPINSCHER:
                str = "Affenpinscher";
                break;
            case AFGHAN_HOUND:
                str = "Afghan Hound";
                break;
            case AIREDALE_TERRIER:
                str = "Airedale Terrier";
                break;
            case AKITA:
                str = "Akita";
                break;
            case ALASKAN_HUSKY:
                str = "Alaskan Husky";
                break;
            case ALASKAN_KLEE_KAI:
                str = "Alaskan Klee Kai";
                break;
            case ALASKAN_MALAMUTE:
                str = "Alaskan Malamute";
                break;
            case ALSATIAN:
                str = "Alsatian";
                break;
            case AMERICAN_COCKER_SPANIEL:
                str = "American Cocker Spaniel";
                break;
            case AMERICAN_ESKIMO_DOG:
                str = "American Eskimo Dog";
                break;
            case AMERICAN_FOXHOUND:
                str = "American Foxhound";
                break;
            case AMERICAN_STAFFORDSHIRE_TERRIER:
                str = "American Staffordshire Terrier";
                break;
            case AMERICAN_WATER_SPANIEL:
                str = "American Water Spaniel";
                break;
            case ANATOLIAN_SHEPHERD_DOG:
                str = "Anatolian Shepherd Dog";
                break;
            case AUSTRALIAN_CATTLE_DOG:
                str = "Australian Cattle Dog";
                break;
            case AUSTRALIAN_KELPIE_SHEEP_DOG:
                str = "Australian Kelpie Sheep Dog";
                break;
            case AUSTRALIAN_SHEPHERD:
                str = "Australian Shepherd";
                break;
            case AUSTRALIAN_TERRIER:
                str = "Australian Terrier";
                break;
            case BANDOG:
                str = "Bandog";
                break;
            case BASENJI:
                str = "Basenji";
                break;
            case BASSET_HOUND:
                str = "Basset Hound";
                break;
            case BEAGLE:
                str = "Beagle";
                break;
            case BEARDED_COLLIE:
                str = "Bearded Collie";
                break;
            case BEAUCERON:
                str = "Beauceron";
                break;
            case BEDLINGTON_TERRIER:
                str = "Bedlington Terrier";
                break;
            case BELGIAN_MALINOIS:
                str = "Belgian Malinois";
                break;
            case BELGIAN_SHEEPDOG:
                str = "Belgian Sheepdog";
                break;
            case BELGIAN_TERVUREN:
                str = "Belgian Tervuren";
                break;
            case BERNESE_MOUNTAIN_DOG:
                str = "Bernese Mountain Dog";
                break;
            case BICHON_FRISE:
                str = "Bichon Frise";
                break;
            case BLACK_AND_TAN_COONHOUND:
                str = "Black and Tan Coonhound";
                break;
            case BLACK_RUSSIAN_TERRIER:
                str = "Black Russian Terrier";
                break;
            case BLOODHOUND:
                str = "Bloodhound";
                break;
            case BOERBOEL:
                str = "Boerboel";
                break;
            case BORDER_COLLIE:
                str = "Border Collie";
                break;
            case BORDER_TERRIER:
                str = "Border Terrier";
                break;
            case BORZOI:
                str = "Borzoi";
                break;
            case BOSTON_TERRIER:
                str = "Boston Terrier";
                break;
            case BOUVIER_DES_FLANDRES:
                str = "Bouvier des Flandres";
                break;
            case BOXER:
                str = "Boxer";
                break;
            case BRIARD:
                str = "Briard";
                break;
            case BRITTANY:
                str = "Brittany";
                break;
            case BRUSSELS_GRIFFON:
                str = "Brussels Griffon";
                break;
            case BULL_TERRIER:
                str = "Bull Terrier";
                break;
            case BULLDOG:
                str = "Bulldog";
                break;
            case BULLMASTIFF:
                str = "Bullmastiff";
                break;
            case CAIRN_TERRIER:
                str = "Cairn Terrier";
                break;
            case CANAAN:
                str = "Canaan";
                break;
            case CANARY_DOG:
                str = "Canary Dog";
                break;
            case CARDIGAN_WELSH_CORGI:
                str = "Cardigan Welsh Corgi";
                break;
            case CATAHOULA_LEOPARD_DOG:
                str = "Catahoula Leopard Dog";
                break;
            case CAVALIER_KING_CHARLES_SPANIEL:
                str = "Cavalier King Charles Spaniel";
                break;
            case CHESAPEAKE_BAY_RETRIEVER:
                str = "Chesapeake Bay Retriever";
                break;
            case CHIHUAHUA:
                str = "Chihuahua";
                break;
            case CHINESE_CRESTED:
                str = "Chinese Crested";
                break;
            case CHINESE_FOO_DOG:
                str = "Chinese Foo Dog";
                break;
            case CHINESE_SHAR_PEI:
                str = "Chinese Shar-pei";
                break;
            case CHOW_CHOW:
                str = "Chow Chow";
                break;
            case CLUMBER_SPANIEL:
                str = "Clumber Spaniel";
                break;
            case COLLIE:
                str = "Collie";
                break;
            case CURLY_COATED_RETRIEVER:
                str = "Curly-Coated Retriever";
                break;
            // The display text is written by hand, not derived from the constant name. Replacing
            // underscores and title-casing fails here: DACHSHUND_MINIATURE gives "Dachshund
            // miniature", with a lower-case m.
            case DACHSHUND_STANDARD:
                str = "Dachshund Standard";
                break;
            case DACHSHUND_MINIATURE:
                str = "Dachshund miniature";
                break;
            case DALMATIAN:
                str = "Dalmatian";
                break;
            case DANDIE_DINMONT_TERRIER:
                str = "Dandie Dinmont Terrier";
                break;
            case DOBERMAN_PINSCHER:
                str = "Doberman Pinscher";
                break;
            case DOGUE_DE_BORDEAUX:
                str = "Dogue de Bordeaux";
                break;
            case ENGLISH_COCKER_SPANIEL:
                str = "English Cocker Spaniel";
                break;
            case ENGLISH_FOXHOUND:
                str = "English Foxhound";
                break;
            case ENGLISH_SETTER:
                str = "English Setter";
                break;
            case ENGLISH_SPRINGER_SPANIEL:
                str = "English Springer Spaniel";
                break;
            case ENGLISH_TOY_SPANIEL:
                str = "English Toy Spaniel";
                break;
            case FIELD_SPANIEL:
                str = "Field Spaniel";
                break;
            case FINNISH_SPITZ:
                str = "Finnish Spitz";
                break;
            case FLAT_COATED_RETRIEVER:
                str = "Flat-Coated Retriever";
                break;
            case FRENCH_MASTIFF:
                str = "French Mastiff";
                break;
            case FRENCH_BULLDOG:
                str = "French Bulldog";
                break;
            case GERMAN_PINSCHER:
                str = "German Pinscher";
                break;
            case GERMAN_SHEPHERD_DOG:
                str = "German Shepherd Dog";
                break;
            case GERMAN_SHORTHAIRED_POINTER:
                str = "German Shorthaired Pointer";
                break;
            case GERMAN_WIREHAIRED_POINTER:
                str = "German Wirehaired Pointer";
                break;
            case GIANT_SCHNAUZER:
                str = "Giant Schnauzer";
                break;
            case GLEN_OF_IMAAL_TERRIER:
                str = "Glen of Imaal Terrier";
                break;
            case GOLDEN_RETRIEVER:
                str = "Golden Retriever";
                break;
            case GORDON_SETTER:
                str = "Gordon Setter";
                break;
            case GREAT_DANE:
                str = "Great Dane";
                break;
            case GREAT_PYRENEES:
                str = "Great Pyrenees";
                break;
            case GREATER_SWISS_MOUNTAIN_DOG:
                str = "Greater Swiss Mountain Dog";
                break;
            case GREYHOUND:
                str = "Greyhound";
                break;
            case HARRIER:
                str = "Harrier";
                break;
            case HAVANESE:
                str = "Havanese";
                break;
            case HOVAWART:
                str = "Hovawart";
                break;
            case IBIZAN_HOUND:
                str = "Ibizan Hound";
                break;
            case IRISH_SETTER:
                str = "Irish Setter";
                break;
            case IRISH_TERRIER:
                str = "Irish Terrier";
                break;
            case IRISH_WATER_SPANIEL:
                str = "Irish Water Spaniel";
                break;
            case IRISH_WOLFHOUND:
                str = "Irish Wolfhound";
                break;
            case ITALIAN_GREYHOUND:
                str = "Italian Greyhound";
                break;
            case JACK_RUSSELL_TERRIER:
                str = "Jack Russell Terrier";
                break;
            case JAPANESE_CHIN:
                str = "Japanese Chin";
                break;
            case JAPANESE_SPITZ:
                str = "Japanese Spitz";
                break;
            case KEESHOND:
                str = "Keeshond";
                break;
            case KERRY_BLUE_TERRIER:
                str = "Kerry Blue Terrier";
                break;
            case KOMONDOR:
                str = "Komondor";
                break;
            case KUVASZ:
                str = "Kuvasz";
                break;
            case LABRADOR_RETRIEVER:
                str = "Labrador Retriever";
                break;
            case LAKELAND_TERRIER:
                str = "Lakeland Terrier";
                break;
            case LEONBERGER:
                str = "Leonberger";
                break;
            case LHASA_APSO:
                str = "Lhasa Apso";
                break;
            case LOUISIANA_CATAHOULA_LEOPARD_DOG:
                str = "Louisiana Catahoula Leopard Dog";
                break;
            case LOWCHEN:
                str = "Lowchen";
                break;
            case MALTESE:
                str = "Maltese";
                break;
            case MANCHESTER_TERRIER_STANDARD:
                str = "Manchester Terrier (Standard)";
                break;
            case MANCHESTER_TERRIER_TOY:
                str = "Manchester Terrier (Toy)";
                break;
            case MAREMMA:
                str = "Maremma";
                break;
            case MASTIFF:
                str = "Mastiff";
                break;
            case MINIATURE_BULL_TERRIER:
                str = "Miniature Bull Terrier";
                break;
            case MINIATURE_PINSCHER:
                str = "Miniature Pinscher";
                break;
            case MINIATURE_SCHNAUZER:
                str = "Miniature Schnauzer";
                break;
            case NEAPOLITAN_MASTIFF:
                str = "Neapolitan Mastiff";
                break;
            case NEW_GUINEA_SINGING_DOG:
                str = "New Guinea Singing Dog";
                break;
            case NEWFOUNDLAND:
                str = "Newfoundland";
                break;
            case NORFOLK_TERRIER:
                str = "Norfolk Terrier";
                break;
            case NORWEGIAN_ELKHOUND:
                str = "Norwegian Elkhound";
                break;
            case NORWICH_TERRIER:
                str = "Norwich Terrier";
                break;
            case NOVA_SCOTIA_DUCK_TOLLING_RETRIEVER:
                str = "Nova Scotia Duck Tolling Retriever";
                break;
            case OLD_ENGLISH_SHEEPDOG:
                str = "Old English Sheepdog";
                break;
            case OTTERHOUND:
                str = "Otterhound";
                break;
            case PAPILLON:
                str = "Papillon";
                break;
            case PARSON_RUSSELL_TERRIER:
                str = "Parson Russell Terrier";
                break;
            case PATTERDALE_TERRIER:
                str = "Patterdale Terrier";
                break;
            case PEKINGESE:
                str = "Pekingese";
                break;
            case PEMBROKE_WELSH_CORGI:
                str = "Pembroke Welsh Corgi";
                break;
            case PETIT_BASSET_GRIFFON_VENDEEN:
                str = "Petit Basset Griffon Vendeen";
                break;
            case PHARAOH_HOUND:
                str = "Pharaoh Hound";
                break;
            case PLOTT:
                str = "Plott";
                break;
            case POINTER:
                str = "Pointer";
                break;
            case POLISH_LOWLAND_SHEEPDOG:
                str = "Polish Lowland Sheepdog";
                break;
            case POMERANIAN:
                str = "Pomeranian";
                break;
            // POODLE, POODLE_STANDARD and STANDARD_POODLE are separate constants with their own
            // texts: "Poodle", "Poodle Standard" and "Standard Poodle". Nothing here treats them
            // as one, and no check keeps two constants from sharing a text.
            case POODLE_STANDARD:
                str = "Poodle Standard";
                break;
            case PORTUGUESE_WATER_DOG:
                str = "Portuguese Water Dog";
                break;
            case PUG:
                str = "Pug";
                break;
            case PULI:
                str = "Puli";
                break;
            case RAT_TERRIER:
                str = "Rat Terrier";
                break;
            case REDBONE_COONHOUND:
                str = "Redbone Coonhound";
                break;
            case RHODESIAN_RIDGEBACK:
                str = "Rhodesian Ridgeback";
                break;
            case ROTTWEILER:
                str = "Rottweiler";
                break;
            case SAINT_BERNARD:
                str = "Saint Bernard";
                break;
            case SALUKI:
                str = "Saluki";
                break;
            case SAMOYED:
                str = "Samoyed";
                break;
            case SCHIPPERKE:
                str = "Schipperke";
                break;
            case SCOTTISH_DEERHOUND:
                str = "Scottish Deerhound";
                break;
            case SCOTTISH_TERRIER:
                str = "Scottish Terrier";
                break;
            case SEALYHAM_TERRIER:
                str = "Sealyham Terrier";
                break;
            case SHETLAND_SHEEPDOG:
                str = "Shetland Sheepdog";
                break;
            case SHIBA_INU:
                str = "Shiba Inu";
                break;
            case SHIH_TZU:
                str = "Shih Tzu";
                break;
            case SHIKOKU:
                str = "Shikoku";
                break;
            case SIBERIAN_HUSKY:
                str = "Siberian Husky";
                break;
            case SILKY_TERRIER:
                str = "Silky Terrier";
                break;
            case SKYE_TERRIER:
                str = "Skye Terrier";
                break;
            case SMOOTH_FOX_TERRIER:
                str = "Smooth Fox Terrier";
                break;
            case SOFT_COATED_WHEATEN_TERRIER:
                str = "Soft Coated Wheaten Terrier";
                break;
            case SPINONE_ITALIANO:
                str = "Spinone Italiano";
                break;
            case STAFFORDSHIRE_BULL_TERRIER:
                str = "Staffordshire Bull Terrier";
                break;
            case STANDARD_SCHNAUZER:
                str = "Standard Schnauzer";
                break;
            case SUSSEX_SPANIEL:
                str = "Sussex Spaniel";
                break;
            case THAI_RIDGEBACK:
                str = "Thai Ridgeback";
                break;
            case TIBETAN_MASTIFF:
                str = "Tibetan Mastiff";
                break;
            case TIBETAN_SPANIEL:
                str = "Tibetan Spaniel";
                break;
            case TIBETAN_TERRIER:
                str = "Tibetan Terrier";
                break;
            case TOSA_INU:
                str = "Tosa Inu";
                break;
            case TOY_FOX_TERRIER:
                str = "Toy Fox Terrier";
                break;
            case VIZSLA:
                str = "Vizsla";
                break;
            case WEIMARANER:
                str = "Weimaraner";
                break;
            case WELSH_SPRINGER_SPANIEL:
                str = "Welsh Springer Spaniel";
                break;
            case WELSH_TERRIER:
                str = "Welsh Terrier";
                break;
            case WEST_HIGHLAND_WHITE_TERRIER:
                str = "West Highland White Terrier";
                break;
            case WHIPPET:
                str = "Whippet";
                break;
            case WIRE_FOX_TERRIER:
                str = "Wire Fox Terrier";
                break;
            case WIREHAIRED_POINTING_GRIFFON:
                str = "Wirehaired Pointing Griffon";
                break;
            case YORKSHIRE_TERRIER:
                str = "Yorkshire Terrier";
                break;
            // From here the labels begin a second alphabetical run that starts again at AFADOR.
            // Placing a case in either run gives the same result.
            case MIXED:
                str = "Mixed";
                break;
            case OTHER:
                str = "Other";
                break;
            case DOMESTIC_SHORT_HAIR:
                str = "Domestic Short Hair";
                break;
            case MANX:
                str = "Manx";
                break;
            case AFADOR:
                str = "Afador";
                break;
            case AFAIRD:
                str = "Afaird";
                break;
            case AFFEN_SPANIEL:
                str = "Affen Spaniel";
                break;
            case AFFEN_TERRIER:
                str = "Affen Terrier";
                break;
            case AFFEN_TZU:
                str = "Affen Tzu";
                break;
            case AFFENGRIFFON:
                str = "Affengriffon";
                break;
            case AFFENHUAHUA:
                str = "Affenhuahua";
                break;
            // A name ending in _MIX usually maps to its base text plus " Mix", as in
            // "Affenpinscher Mix". Each such pair is kept by hand, so changing a base text leaves
            // its Mix text unchanged.
            case AFFENPINSCHER_MIX:
                str = "Affenpinscher Mix";
                break;
            case AFFENPOO:
                str = "Affenpoo";
                break;
            case AFFENWICH:
                str = "Affenwich";
                break;
            case AFGHAN_COLLIE:
                str = "Afghan Collie";
                break;
            case AFGHAN_HOUND_MIX:
                str = "Afghan Hound Mix";
                break;
            case AFGHAN_RETRIEVER:
                str = "Afghan Retriever";
                break;
            case AFGHAN_SHEEPDOG:
                str = "Afghan Sheepdog";
                break;
            case AFGHAN_SPANIEL:
                str = "Afghan Spaniel";
                break;
            case AFOLLIE:
                str = "Afollie";
                break;
            case AFRICAN_WILD_DOG:
                str = "African Wild Dog";
                break;
            case AFRICANIS:
                str = "Africanis";
                break;
            case AIDI:
                str = "Aidi";
                break;
            case AINU_DOG:
                str = "Ainu Dog";
                break;
            case AIREDALE_TERRIER_MIX:
                str = "Airedale Terrier Mix";
                break;
            case AIREDOODLE:
                str = "Airedoodle";
                break;
            case AKBASH_DOG:
                str = "Akbash Dog";
                break;
            case AKITA_INU:
                str = "Akita Inu";
                break;
            case AKITA_MIX:
                str = "Akita Mix";
                break;
            case AKITA_SHEPHERD:
                str = "Akita Shepherd";
                break;
            case ALANO_ESPANOL:
                str = "Alano Espanol";
                break;
            case ALAPAHA_BLUE_BLOOD_BULLDOG:
                str = "Alapaha Blue Blood Bulldog";
                break;
            case ALASKAN_HUSKY_MIX:
                str = "Alaskan Husky Mix";
                break;
            case ALASKAN_KLEE_KAI_MIX:
                str = "Alaskan Klee Kai Mix";
                break;
            case ALASKAN_MALAMUTE_MIX:
                str = "Alaskan Malamute Mix";
                break;
            case ALOPEKIS:
                str = "Alopekis";
                break;
            case ALPINE_DACHSBRACKE:
                str = "Alpine Dachsbracke";
                break;
            case ALSATIAN_MIX:
                str = "Alsatian Mix";
                break;
            case ALUSKY:
                str = "Alusky";
                break;
            case AMBULLNEO_MASTIFF:
                str = "Ambullneo Mastiff";
                break;
            case AMERICAN_ALLAUNT:
                str = "American Allaunt";
                break;
            case AMERICAN_ALSATIAN:
                str = "American Alsatian";
                break;
            case AMERICAN_BANDOGGE_MASTIFF:
                str = "American Bandogge Mastiff";
                break;
            case AMERICAN_BLACK_AND_TAN_COONHOUND:
                str = "American Black and Tan Coonhound";
                break;
            case AMERICAN_BLUE_GASCON_HOUND:
                str = "American Blue Gascon Hound";
                break;
            case AMERICAN_BOSTON_BULL_TERRIER:
                str = "American Boston Bull Terrier";
                break;
            case AMERICAN_BULL_DANE:
                str = "American Bull Dane";
                break;
            case AMERICAN_BULL_DOGUE_DE_BORDEAUX:
                str = "American Bull Dogue De Bordeaux";
                break;
            case AMERICAN_BULL_MASTIFF:
                str = "American Bull Mastiff";
                break;
            case AMERICAN_BULL_MOLOSSER:
                str = "American Bull Molosser";
                break;
            case AMERICAN_BULL_AUSSIE:
                str = "American Bull Aussie";
                break;
            case AMERICAN_BULLADOR:
                str = "American Bullador";
                break;
            case AMERICAN_BULLDOG:
                str = "American Bulldog";
                break;
            case AMERICAN_BULLNESE:
                str = "American Bullnese";
                break;
            case AMERICAN_BULLNESE_HYBRID:
                str = "American Bullnese Hybrid";
                break;
            case AMERICAN_BULLWEILER:
                str = "American Bullweiler";
                break;
            case AMERICAN_BULLY:
                str = "American Bully";
                break;
            case AMERICAN_COCKER_SPANIEL_MIX:
                str = "American Cocker Spaniel Mix";
                break;
            case AMERICAN_CRESTED_SAND_TERRIER:
                str = "American Crested Sand Terrier";
                break;
            case AMERICAN_EAGLE_DOG:
                str = "American Eagle Dog";
                break;
            case AMERICAN_ENGLISH_COONHOUND:
                str = "American English Coonhound";
                break;
            case AMERICAN_ENGLISH_COONHOUND_MIX:
                str = "American English Coonhound Mix";
                break;
            case AMERICAN_ESKIMO_DOG_MIX:
                str = "American Eskimo Dog Mix";
                break;
            case AMERICAN_FOXHOUND_MIX:
                str = "American Foxhound Mix";
                break;
            case AMERICAN_FRENCH_BULL_TERRIER:
                str = "American French Bull Terrier";
                break;
            case AMERICAN_FRENCH_BULLDOG:
                str = "American French Bulldog";
                break;
            case AMERICAN_GOINTER:
                str = "American Gointer";
                break;
            case AMERICAN_HAIRLESS_TERRIER:
                str = "American Hairless Terrier";
                break;
            case AMERICAN_HAIRLESS_TERRIER_MIX:
                str = "American Hairless Terrier Mix";
                break;
            case AMERICAN_INDIAN_DOG:
                str = "American Indian Dog";
                break;
            case AMERICAN_LO_SZE_PUGG:
                str = "American Lo Sze Pugg";
                break;
            case AMERICAN_MASTIFF:
                str = "American Mastiff";
                break;
            case AMERICAN_MASTIFF_PANJA:
                str = "American Mastiff (Panja)";
                break;
            case AMERICAN_NEO_BULL:
                str = "American Neo Bull";
                break;
            case AMERICAN_PIT_BULL_TERRIER:
                str = "American Pit Bull Terrier";
                break;
            case AMERICAN_RAT_PINSCHER:
                str = "American Rat Pinscher";
                break;
            case AMERICAN_STAFFORDSHIRE_TERRIER_MIX:
                str = "American Staffordshire Terrier Mix";
                break;
            case AMERICAN_TREEING_FEIST:
                str = "American Treeing Feist";
                break;
            case AMERICAN_TUNDRA_SHEPHERD_DOG:
                str = "American Tundra Shepherd Dog";
                break;
            case AMERICAN_WATER_SPANIEL_MIX:
                str = "American Water Spaniel Mix";
                break;
            case AMERICAN_WHITE_SHEPHERD:
                str = "American White Shepherd";
                break;
            case AMITOLA_BULLDOG:
                str = "Amitola Bulldog";
                break;
            case ANATOLIAN_PYRENEES:
                str = "Anatolian Pyrenees";
                break;
            case ANATOLIAN_SHEPHERD_DOG_MIX:
                str = "Anatolian Shepherd Dog Mix";
                break;
            case ANDALUSIAN_PODENCO:
                str = "Andalusian Podenco";
                break;
            case ANGLOS_FRANCAI_GRAND:
                str = "Anglos-Francai Grand";
                break;
            case ANGLOS_FRANCAIS_DE_MOYENNE_VENERIE:
                str = "Anglos-Francais de Moyenne Venerie";
                break;
            case ANGLOS_FRANCAISES:
                str = "Anglos-Francaises";
                break;
            case ANGLOS_FRANCAISES_DE_PETITE_VENERIE:
                str = "Anglos-Francaises de Petite Venerie";
                break;
            case APPENZELL_MOUNTAIN_DOG:
                str = "Appenzell Mountain Dog";
                break;
            case ARIEGE_POINTING_DOG:
                str = "Ariege Pointing Dog";
                break;
            case ARIEGEOIS:
                str = "Ariegeois";
                break;
            case ARMANT:
                str = "Armant";
                break;
            case ARUBIAN_CUNUCU_DOG:
                str = "Arubian Cunucu Dog";
                break;
            case ARYAN_MOLOSSUS:
                str = "Aryan Molossus";
                break;
            case ATLAS_TERRIER:
                str = "Atlas Terrier";
                break;
            case AUSKY:
                str = "Ausky";
                break;
            case AUSS_TZU:
                str = "Auss-Tzu";
                break;
            case AUSSIE_CORGI:
                str = "Aussie-Corgi";
                break;
            case AUSSIE_FLAT:
                str = "Aussie-Flat";
                break;
            case AUSSIEDOODLE:
                str = "Aussiedoodle";
                break;
            case AUSSIEDOR:
                str = "Aussiedor";
                break;
            case AUSTRALIAN_BANDOG:
                str = "Australian Bandog";
                break;
            case AUSTRALIAN_BULLDOG:
                str = "Australian Bulldog";
                break;
            case AUSTRALIAN_CATTLE_DOG_MIX:
                str = "Australian Cattle Dog Mix";
                break;
            case AUSTRALIAN_KELPIE_SHEEP_DOG_MIX:
                str = "Australian Kelpie Sheep Dog Mix";
                break;
            case AUSTRALIAN_LABRADOODLE:
                str = "Australian Labradoodle";
                break;
            case AUSTRALIAN_RETRIEVER:
                str = "Australian Retriever";
                break;
            case AUSTRALIAN_SHEPHERD_MIX:
                str = "Australian Shepherd Mix";
                break;
            case AUSTRALIAN_SILKY_TERRIER:
                str = "Australian Silky Terrier";
                break;
            case AUSTRALIAN_STUMPY_TAIL_CATTLE_DOG:
                str = "Australian Stumpy Tail Cattle Dog";
                break;
            case AUSTRALIAN_TERRIER_MIX:
                str = "Australian Terrier Mix";
                break;
            case AUSTRIAN_BLACK_AND_TAN_HOUND:
                str = "Austrian Black and Tan Hound";
                break;
            case AUSTRIAN_BRANDLBRACKE:
                str = "Austrian Brandlbracke";
                break;
            case AUSTRIAN_SHORTHAIRED_PINSCHER:
                str = "Austrian Shorthaired Pinscher";
                break;
            case AUVERGNE_POINTING_DOG:
                str = "Auvergne Pointing Dog";
                break;
            case AZAWAKH:
                str = "Azawakh";
                break;
            case AZAWAKH_MIX:
                str = "Azawakh Mix";
                break;
            case BA_SHAR:
                str = "Ba-Shar";
                break;
            case BAGLE_HOUND:
                str = "Bagle Hound";
                break;
            case BANDOG_MIX:
                str = "Bandog Mix";
                break;
            case BANJARA_GREYHOUND:
                str = "Banjara Greyhound";
                break;
            case BANTER_BULLDOGGE:
                str = "Banter Bulldogge";
                break;
            case BARBET:
                str = "Barbet";
                break;
            case BARBET_MIX:
                str = "Barbet Mix";
                break;
            case BARGER_STOCK_FEIST:
                str = "Barger Stock Feist";
                break;
            case BASCOTTIE:
                str = "Bascottie";
                break;
            case BASENJI_MIX:
                str = "Basenji Mix";
                break;
            case BASKIMO:
                str = "Baskimo";
                break;
            case BASSADOR:
                str = "Bassador";
                break;
            case BASSCHSHUND:
                str = "Basschshund";
                break;
            case BASSELIER:
                str = "Basselier";
                break;
            case BASSET_ARTESIEN_NORMAND:
                str = "Basset Artesien Normand";
                break;
            case BASSET_BLEU_DE_GASCOGNE:
                str = "Basset bleu de Gascogne";
                break;
            case BASSET_FAUVE_DE_BRETAGNE:
                str = "Basset fauve de Bretagne";
                break;
            case BASSET_HOUND_MIX:
                str = "Basset Hound Mix";
                break;
            case BASSET_RETRIEVER:
                str = "Basset Retriever";
                break;
            case BASSETOODLE:
                str = "Bassetoodle";
                break;
            case BASSTON:
                str = "Basston";
                break;
            case BASSUGG:
                str = "Bassugg";
                break;
            case BAVARIAN_MOUNTAIN_HOUND:
                str = "Bavarian Mountain Hound";
                break;
            case BE_APSO:
                str = "Be-Apso";
                break;
            case BEA_GRIFFON:
                str = "Bea Griffon";
                break;
            case BEA_TZU:
                str = "Bea-Tzu";
                break;
            case BEABULL:
                str = "Beabull";
                break;
            case BEAGLE_HARRIER:
                str = "Beagle Harrier";
                break;
            case BEAGLE_MIX:
                str = "Beagle Mix";
                break;
            case BEAGLEMAN:
                str = "Beagleman";
                break;
            case BEAGLIER:
                str = "Beaglier";
                break;
            case BEAGO:
                str = "Beago";
                break;
            case BEARDED_COLLIE_MIX:
                str = "Bearded Collie Mix";
                break;
            case BEAUCERON_MIX:
                str = "Beauceron Mix";
                break;
            case BEDLINGTON_TERRIER_MIX:
                str = "Bedlington Terrier Mix";
                break;
            case BEDOUIN_SHEPHERD_DOG:
                str = "Bedouin Shepherd Dog";
                break;
            case BELGIAN_GRIFFONS:
                str = "Belgian Griffons";
                break;
            case BELGIAN_LAEKENOIS:
                str = "Belgian Laekenois";
                break;
            case BELGIAN_LAEKENOIS_MIX:
                str = "Belgian Laekenois Mix";
                break;
            case BELGIAN_MALINOIS_MIX:
                str = "Belgian Malinois Mix";
                break;
            case BELGIAN_MASTIFF:
                str = "Belgian Mastiff";
                break;
            case BELGIAN_SHEEPDOG_MIX:
                str = "Belgian Sheepdog Mix";
                break;
            case BELGIAN_SHEPHERD_GROENENDAEL:
                str = "Belgian Shepherd Groenendael";
                break;
            case BELGIAN_SHEPHERD_LAEKENOIS:
                str = "Belgian Shepherd Laekenois";
                break;
            case BELGIAN_SHEPHERD_MALINOIS:
                str = "Belgian Shepherd Malinois";
                break;
            case BELGIAN_SHEPHERD_TERVUREN:
                str = "Belgian Shepherd Tervuren";
                break;
            case BELGIAN_SHORTHAIRED_POINTER:
                str = "Belgian Shorthaired Pointer";
                break;
            case BELGIAN_TERVUREN_MIX:
                str = "Belgian Tervuren Mix";
                break;
            case BELGRADE_TERRIER:
                str = "Belgrade Terrier";
                break;
            case BENCH_LEGGED_FEIST:
                str = "Bench-legged Feist";
                break;
            case BERGAMASCO:
                str = "Bergamasco";
                break;
            case BERGAMASCO_MIX:
                str = "Bergamasco Mix";
                break;
            case BERGER_DES_PICARD:
                str = "Berger des Picard";
                break;
            case BERGER_DU_LANGUEDOC:
                str = "Berger Du Languedoc";
                break;
            case BERGER_PICARD:
                str = "Berger Picard";
                break;
            case BERGER_PICARD_MIX:
                str = "Berger Picard Mix";
                break;
            case BERNEDOODLE:
                str = "Bernedoodle";
                break;
            case BERNEFIE:
                str = "Bernefie";
                break;
            case BERNESE_MOUNTAIN_DOG_MIX:
                str = "Bernese Mountain Dog Mix";
                break;
            case BERNESE_ROTTIE:
                str = "Bernese Rottie";
                break;
            case BICH_POO:
                str = "Bich-poo";
                break;
            case BICHOMO:
                str = "Bichomo";
                break;
            case BICHON_FRISE_MIX:
                str = "Bichon Frise Mix";
                break;
            case BICHON_A_RANIAN:
                str = "Bichon-A-Ranian";
                break;
            // Some texts contain characters that do not appear in the name. BICHON_YORKIE maps to
            // "Bichon/Yorkie", with a slash where the name has an underscore.
            case BICHON_YORKIE:
                str = "Bichon/Yorkie";
                break;
            case BIEWER:
                str = "Biewer";
                break;
            case BILLY:
                str = "Billy";
                break;
            case BITON:
                str = "Biton";
                break;
            case BLACK_AND_TAN_COONHOUND_MIX:
                str = "Black and Tan Coonhound Mix";
                break;
            case BLACK_FOREST_HOUND:
                str = "Black Forest Hound";
                break;
            case BLACK_MOUTH_CUR:
                str = "Black Mouth Cur";
                break;
            case BLACK_NORWEGIAN_ELKHOUND:
                str = "Black Norwegian Elkhound";
                break;
            case BLACK_RUSSIAN_TERRIER_MIX:
                str = "Black Russian Terrier Mix";
                break;
            case BLEUS_DE_GASCOGNE:
                str = "Bleus de Gascogne";
                break;
            case BLOODHOUND_MIX:
                str = "Bloodhound Mix";
                break;
            case BLUE_LACY:
                str = "Blue Lacy";
                break;
            case BLUE_PICARDY_SPANIEL:
                str = "Blue Picardy Spaniel";
                break;
            case BLUE_SPANIEL:
                str = "Blue Spaniel";
                break;
            case BLUETICK_COONHOUND:
                str = "Bluetick Coonhound";
                break;
            case BLUETICK_COONHOUND_MIX:
                str = "Bluetick Coonhound Mix";
                break;
            case BO_DACH:
                str = "Bo-Dach";
                break;
            case BOCKER:
                str = "Bocker";
                break;
            case BODACION:
                str = "Bodacion";
                break;
            case BOERBOEL_MIX:
                str = "Boerboel Mix";
                break;
            case BOGLE:
                str = "Bogle";
                break;
            case BOGLEN_TERRIER:
                str = "Boglen Terrier";
                break;
            case BOHEMIAN_SHEPHERD:
                str = "Bohemian Shepherd";
                break;
            case BOLOGCO:
                str = "Bologco";
                break;
            case BOLOGNESE:
                str = "Bolognese";
                break;
            case BOLOGNESE_MIX:
                str = "Bolognese Mix";
                break;
            case BOLONOODLE:
                str = "Bolonoodle";
                break;
            case BONSAI_BULLDOGGE:
                str = "Bonsai Bulldogge";
                break;
            case BORADOR:
                str = "Borador";
                break;
            case BORDER_BEAGLE:
                str = "Border Beagle";
                break;
            case BORDER_COLLIE_MIX:
                str = "Border Collie Mix";
                break;
            case BORDER_COLLIE_PYRENEES:
                str = "Border Collie Pyrenees";
                break;
            case BORDER_JACK:
                str = "Border Jack";
                break;
            case BORDER_SHEEPDOG:
                str = "Border Sheepdog";
                break;
            case BORDER_SPRINGER:
                str = "Border Springer";
                break;
            case BORDER_STACK:
                str = "Border Stack";
                break;
            case BORDER_TERRIER_MIX:
                str = "Border Terrier Mix";
                break;
            case BORDER_AUSSIE:
                str = "Border-Aussie";
                break;
            case BORDERNESE:
                str = "Bordernese";
                break;
            case BORDOODLE:
                str = "Bordoodle";
                break;
            case BORZOI_MIX:
                str = "Borzoi Mix";
                break;
            case BOSANSKI_OSTRODLAKI_GONIC_BARAK:
                str = "Bosanski Ostrodlaki Gonic Barak";
                break;
            case BOSAPSO:
                str = "Bosapso";
                break;
            // Letter case inside a word is taken as written: BOSHIH gives "BoShih", not "Boshih".
            case BOSHIH:
                str = "BoShih";
                break;
            case BOSKIMO:
                str = "Boskimo";
                break;
            case BOSPIN:
                str = "Bospin";
                break;
            case BOSSI_POO:
                str = "Bossi-Poo";
                break;
            case BOSTALIAN:
                str = "Bostalian";
                break;
            case BOSTCHON:
                str = "Bostchon";
                break;
            case BOSTIE:
                str = "Bostie";
                break;
            case BOSTILLON:
                str = "Bostillon";
                break;
            case BOSTINESE:
                str = "Bostinese";
                break;
            case BOSTON_CATTLE_DOG:
                str = "Boston Cattle Dog";
                break;
            case BOSTON_CHIN:
                str = "Boston Chin";
                break;
            case BOSTON_HUAHUA:
                str = "Boston Huahua";
                break;
            case BOSTON_LAB:
                str = "Boston Lab";
                break;
            case BOSTON_SPANIEL:
                str = "Boston Spaniel";
                break;
            case BOSTON_TERRIER_MIX:
                str = "Boston Terrier Mix";
                break;
            case BOSTON_YORKIE:
                str = "Boston Yorkie";
                break;
            case BOUVIER_DE_ARDENNES:
                str = "Bouvier de Ardennes";
                break;
            case BOUVIER_DES_FLANDRES_MIX:
                str = "Bouvier des Flandres Mix";
                break;
            case BOWEIMAR:
                str = "Boweimar";
                break;
            case BOWZER:
                str = "Bowzer";
                break;
            case BOX_A_SHAR:
                str = "Box-a-Shar";
                break;
            case BOXADOR:
                str = "Boxador";
                break;
            case BOXANE:
                str = "Boxane";
                break;
            case BOXAPOINT:
                str = "Boxapoint";
                break;
            case BOXER_BASSET:
                str = "Boxer Basset";
                break;
            case BOXER_CHOW:
                str = "Boxer Chow";
                break;
            case BOXER_MIX:
                str = "Boxer Mix";
                break;
            case BOXERDOODLE:
                str = "Boxerdoodle";
                break;
            case BOXERMAN:
                str = "Boxerman";
                break;
            case BOXITA:
                str = "Boxita";
                break;
            case BOXOLLIE:
                str = "Boxollie";
                break;
            case BOXSPRING:
                str = "Boxspring";
                break;
            case BOXWEILER:
                str = "Boxweiler";
                break;
            case BOYKIN_SPANIEL:
                str = "Boykin Spaniel";
                break;
            case BOYKIN_SPANIEL_MIX:
                str = "Boykin Spaniel Mix";
                break;
            case BRACCO_ITALIANO:
                str = "Bracco Italiano";
                break;
            case BRACCO_ITALIANO_MIX:
                str = "Bracco Italiano Mix";
                break;
            case BRAQUE_DU_BOURBONNAIS:
                str = "Braque du Bourbonnais";
                break;
            case BRAQUE_DU_BOURBONNAIS_MIX:
                str = "Braque du Bourbonnais Mix";
                break;
            case BRAQUE_DUPUY:
                str = "Braque Dupuy";
                break;
            case BRAT:
                str = "Brat";
                break;
            case BRAZILIAN_TERRIER:
                str = "Brazilian Terrier";
                break;
            case BRIARD_MIX:
                str = "Briard Mix";
                break;
            case BRIQUET:
                str = "Briquet";
                break;
            case BRIQUET_GRIFFON_VENDEEN:
                str = "Briquet Griffon Vendeen";
                break;
            case BRITTANY_BOURBONNAIS:
                str = "Brittany Bourbonnais";
                break;
            case BRITTANY_MIX:
                str = "Brittany Mix";
                break;
            case BRITTANY_SPANIEL:
                str = "Brittany Spaniel";
                break;
            case BROODLE_GRIFFON:
                str = "Broodle Griffon";
                break;
            case BROTTWEILER:
                str = "Brottweiler";
                break;
            case BRUG:
                str = "Brug";
                break;
            case BRUSSALIER:
                str = "Brussalier";
                break;
            case BRUSSELRANIAN:
                str = "Brusselranian";
                break;
            case BRUSSELS_GRIFFON_MIX:
                str = "Brussels Griffon Mix";
                break;
            case BT_WALKER:
                str = "BT Walker";
                break;
            case BUCKLEY_MOUNTAIN_FEIST:
                str = "Buckley Mountain Feist";
                break;
            case BUGGS:
                str = "Buggs";
                break;
            case BUKOVINA_SHEEPDOG:
                str = "Bukovina Sheepdog";
                break;
            case BULDOGUE_CAMPEIRO:
                str = "Buldogue Campeiro";
                break;
            case BULGARIAN_SHEPHERD_DOG:
                str = "Bulgarian Shepherd Dog";
                break;
            case BULL_ARAB:
                str = "Bull Arab";
                break;
            case BULL_JACK:
                str = "Bull Jack";
                break;
            case BULL_TERRIER_MIX:
                str = "Bull Terrier Mix";
                break;
            case BULL_AUSSIE:
                str = "Bull-Aussie";
                break;
            case BULL_BOXER:
                str = "Bull-Boxer";
                break;
            case BULL_PEI:
                str = "Bull-Pei";
                break;
            case BULLADOR:
                str = "Bullador";
                break;
            case BULLBOXER:
                str = "Bullboxer";
                break;
            case BULLBOXER_PIT:
                str = "Bullboxer Pit";
                break;
            case BULLBOXER_STAFF:
                str = "Bullboxer Staff";
                break;
            case BULLBOXER_STAFFY_BULL:
                str = "Bullboxer Staffy Bull";
                break;
            case BULLDOG_MIX:
                str = "Bulldog Mix";
                break;
            case BULLMASADOR:
                str = "Bullmasador";
                break;
            case BULLMASTIFF_MIX:
                str = "Bullmastiff Mix";
                break;
            case BULLMATIAN:
                str = "Bullmatian";
                break;
            case BULLOXER:
                str = "Bulloxer";
                break;
            case BULLWHIP:
                str = "Bullwhip";
                break;
            case BULLY_BASSET:
                str = "Bully Basset";
                break;
            case BULLY_BORDEAUX:
                str = "Bully Bordeaux";
                break;
            case BULLY_WHEATEN:
                str = "Bully Wheaten";
                break;
            case BULLYPIT:
                str = "Bullypit";
                break;
            case BUSHLAND_TERRIER:
                str = "Bushland Terrier";
                break;
            case CADOODLE:
                str = "Cadoodle";
                break;
            case CAIRANIAN:
                str = "Cairanian";
                break;
            case CAIRLAND_TERRIER:
                str = "Cairland Terrier";
                break;
            case CAIRMAL:
                str = "Cairmal";
                break;
            case CAIRN_TERRIER_MIX:
                str = "Cairn Terrier Mix";
                break;
            case CAIRNESE:
                str = "Cairnese";
                break;
            case CAIRNOODLE:
                str = "Cairnoodle";
                break;
            case CAIROSTON:
                str = "Cairoston";
                break;
            case CAJUN_SQUIRREL_DOG:
                str = "Cajun Squirrel Dog";
                break;
            case CAMBODIAN_RAZORBACK_DOG:
                str = "Cambodian Razorback Dog";
                break;
            case CANAAN_MIX:
                str = "Canaan Mix";
                break;
            case CANADIAN_CUR:
                str = "Canadian Cur";
                break;
            case CANADIAN_ESKIMO_DOG:
                str = "Canadian Eskimo Dog";
                break;
            case CANADIAN_INUIT_DOG:
                str = "Canadian Inuit Dog";
                break;
            case CANARIAN_WARREN_HOUND:
                str = "Canarian Warren Hound";
                break;
            case CANARY_DOG_MIX:
                str = "Canary Dog Mix";
                break;
            case CANE_CORSO:
                str = "Cane Corso";
                break;
            case CANE_CORSO_MIX:
                str = "Cane Corso Mix";
                break;
            case CANIS_PANTHER:
                str = "Canis Panther";
                break;
            case CANOE_DOG:
                str = "Canoe Dog";
                break;
            case CANTEL:
                str = "Cantel";
                break;
            case CAO_DA_SERRA_DA_ESTRELA:
                str = "Cao da Serra da Estrela";
                break;
            case CAO_DA_SERRA_DE_AIRES:
                str = "Cao da Serra de Aires";
                break;
            case CAO_DE_CASTRO_LABOREIRO:
                str = "Cao de Castro Laboreiro";
                break;
            case CAO_DE_FILA_DE_SAO_MIGUEL:
                str = "Cao de Fila de Sao Miguel";
                break;
            case CAO_DOS_MOUREY:
                str = "Cao dos Mourey";
                break;
            case CARAVAN_HOUND:
                str = "Caravan Hound";
                break;
            case CARDIGAN_WELSH_CORGI_MIX:
                str = "Cardigan Welsh Corgi Mix";
                break;
            case CARE_TZU:
                str = "Care-Tzu";
                break;
            case CARKIE:
                str = "Carkie";
                break;
            case CARLIN_PINSCHER:
                str = "Carlin Pinscher";
                break;
            case CARNAUZER:
                str = "Carnauzer";
                break;
            case CAROLINA_DOG:
                str = "Carolina Dog";
                break;
            case CARPATHIAN_SHEEPDOG:
                str = "Carpathian Sheepdog";
                break;
            case CATAHOULA_BULLDOG:
                str = "Catahoula Bulldog";
                break;
            case CATAHOULA_LEOPARD_DOG_MIX:
                str = "Catahoula Leopard Dog Mix";
                break;
            case CATALAN_SHEEPDOG:
                str = "Catalan Sheepdog";
                break;
            case CATTLE_COLLIE_DOG:
                str = "Cattle Collie Dog";
                break;
            case CAUCASIAN_OVCHARKA:
                str = "Caucasian Ovcharka";
                break;
            case CAUCASIAN_OVCHARKA_MIX:
                str = "Caucasian Ovcharka Mix";
                break;
            case CAV_A_MALT:
                str = "Cav-A-Malt";
                break;
            case CAV_A_MO:
                str = "Cav-A-Mo";
                break;
            case CAVA_CHIN:
                str = "Cava-Chin";
                break;
            case CAVA_CORGI:
                str = "Cava-Corgi";
                break;
            case CAVA_LON:
                str = "Cava-lon";
                break;
            case CAVA_SHELL:
                str = "Cava-Shell";
                break;
            case CAVA_TZU:
                str = "Cava-Tzu";
                break;
            case CAVACHON:
                str = "Cavachon";
                break;
            case CAVALIER_KING_CHARLES_SPANIEL_MIX:
                str = "Cavalier King Charles Spaniel Mix";
                break;
            case CAVANESE:
                str = "Cavanese";
                break;
            case CAVAPOM:
                str = "Cavapom";
                break;
            case CAVAPOO:
                str = "Cavapoo";
                break;
            case CAVATON:
                str = "Cavaton";
                break;
            case CAVESTIE:
                str = "Cavestie";
                break;
            case CAVOTTISH:
                str = "Cavottish";
                break;
            case CENTRAL_ASIAN_OVTCHARKA:
                str = "Central Asian Ovtcharka";
                break;
            case CENTRAL_ASIAN_SHEPHERD_DOG:
                str = "Central Asian Shepherd Dog";
                break;
            case CENTRAL_ASIAN_SHEPHERD_DOG_MIX:
                str = "Central Asian Shepherd Dog Mix";
                break;
            case CESKY_FOUSEK:
                str = "Cesky Fousek";
                break;
            case CESKY_TERRIER:
                str = "Cesky Terrier";
                break;
            case CESKY_TERRIER_MIX:
                str = "Cesky Terrier Mix";
                break;
            case CHABRADOR:
                str = "Chabrador";
                break;
            case CHACY_RANIOR:
                str = "Chacy Ranior";
                break;
            case CHARLIE_FEIST:
                str = "Charlie Feist";
                break;
            case CHART_POLSKI:
                str = "Chart Polski";
                break;
            case CHATHAM_HILL_RETRIEVER:
                str = "Chatham Hill Retriever";
                break;
            case CHEAGLE:
                str = "Cheagle";
                break;
            case CHEEKS:
                str = "Cheeks";
                break;
            case CHEENESE:
                str = "Cheenese";
                break;
            case CHEROKEE_MONARCH:
                str = "Cherokee Monarch";
                break;
            case CHESADOR:
                str = "Chesador";
                break;
            case CHESAPEAKE_BAY_RETRIEVER_MIX:
                str = "Chesapeake Bay Retriever Mix";
                break;
            case CHESTIE:
                str = "Chestie";
                break;
            case CHI_APSO:
                str = "Chi Apso";
                break;
            case CHI_STAFFY_BULL:
                str = "Chi Staffy Bull";
                break;
            case CHI_CHI:
                str = "Chi-Chi";
                break;
            case CHI_CHON:
                str = "Chi-Chon";
                break;
            case CHI_POO:
                str = "Chi-Poo";
                break;
            case CHI_SPANIEL:
                str = "Chi-Spaniel";
                break;
            case CHIENS_FRANCAISES:
                str = "Chiens Francaises";
                break;
            case CHIGI:
                str = "Chigi";
                break;
            case CHIHUAHUA_MIX:
                str = "Chihuahua Mix";
                break;
            case CHILIER:
                str = "Chilier";
                break;
            case CHIMATION:
                str = "Chimation";
                break;
            case CHIN_OCKER:
                str = "Chin-Ocker";
                break;
            case CHIN_PIN:
                str = "Chin-Pin";
                break;
            case CHIN_WA:
                str = "Chin-wa";
                break;
            case CHINA_JACK:
                str = "China Jack";
                break;
            case CHINARANIAN:
                str = "Chinaranian";
                break;
            case CHINERANIAN:
                str = "Chineranian";
                break;
            case CHINESE_CHONGQING_DOG:
                str = "Chinese Chongqing Dog";
                break;
            case CHINESE_CRESTED_MIX:
                str = "Chinese Crested Mix";
                break;
            case CHINESE_CRESTEPOO:
                str = "Chinese Crestepoo";
                break;
            case CHINESE_FOO_DOG_MIX:
                str = "Chinese Foo Dog Mix";
                break;
            case CHINESE_FRISE:
                str = "Chinese Frise";
                break;
            case CHINESE_IMPERIAL_DOG:
                str = "Chinese Imperial Dog";
                break;
            case CHINESE_SHAR_PEI_MIX:
                str = "Chinese Shar-pei Mix";
                break;
            case CHINOOK:
                str = "Chinook";
                break;
            case CHINOOK_MIX:
                str = "Chinook Mix";
                break;
            case CHION:
                str = "Chion";
                break;
            case CHIPIN:
                str = "Chipin";
                break;
            case CHIPIT:
                str = "Chipit";
                break;
            case CHIPPIPARAI:
                str = "Chippiparai";
                break;
            case CHIRIBAYA_SHEPHERD:
                str = "Chiribaya Shepherd";
                break;
            case CHIWEENIE:
                str = "Chiweenie";
                break;
            case CHIZER:
                str = "Chizer";
                break;
            case CHONZER:
                str = "Chonzer";
                break;
            case CHORKIE:
                str = "Chorkie";
                break;
            case CHORTAJ:
                str = "Chortaj";
                break;
            case CHOW_CHOW_MIX:
                str = "Chow Chow Mix";
                break;
            case CHOW_PEI:
                str = "Chow Pei";
                break;
            case CHOW_SHEPHERD:
                str = "Chow Shepherd";
                break;
            case CHUG:
                str = "Chug";
                break;
            case CHUSKY:
                str = "Chusky";
                break;
            case CHUSSEL:
                str = "Chussel";
                break;
            case CIERNY_SERY:
                str = "Cierny Sery";
                break;
            case CIRNECO_DELL_ETNA:
                str = "Cirneco dell Etna";
                break;
            case CIRNECO_DELL_ETNA_MIX:
                str = "Cirneco dell Etna Mix";
                break;
            case CLUMBER_SPANIEL_MIX:
                str = "Clumber Spaniel Mix";
                break;
            case CLUMINGER_SPANIEL:
                str = "Cluminger Spaniel";
                break;
            case COCK_A_CHON:
                str = "Cock-A-Chon";
                break;
            case COCK_A_MO:
                str = "Cock-A-Mo";
                break;
            case COCK_A_TZU:
                str = "Cock-A-Tzu";
                break;
            case COCKALIER:
                str = "Cockalier";
                break;
            case COCKAPIN:
                str = "Cockapin";
                break;
            case COCKAPOO:
                str = "Cockapoo";
                break;
            case COCKER_GRIFFON:
                str = "Cocker Griffon";
                break;
            case COCKER_JACK:
                str = "Cocker Jack";
                break;
            case COCKER_PUG:
                str = "Cocker Pug";
                break;
            case COCKER_SPANIEL:
                str = "Cocker Spaniel";
                break;
            case COCKER_SPANIEL_MIX:
                str = "Cocker Spaniel Mix";
                break;
            case COCKER_WESTIE:
                str = "Cocker Westie";
                break;
            case COCKER_PEI:
                str = "Cocker-Pei";
                break;
            case COCKERANIAN:
                str = "Cockeranian";
                break;
            case COCKINESE:
                str = "Cockinese";
                break;
            case COJACK:
                str = "Cojack";
                break;
            case COLLIE_MIX:
                str = "Collie Mix";
                break;
            case COLONIAL_COCKER_SPANIEL:
                str = "Colonial Cocker Spaniel";
                break;
            case COMBAI:
                str = "Combai";
                break;
            case CONFETTI_AUSTRALIAN_SHEPHERD:
                str = "Confetti Australian Shepherd";
                break;
            case CONTINENTAL_BULLDOG:
                str = "Continental Bulldog";
                break;
            case COPICA:
                str = "Copica";
                break;
            case CORGI:
                str = "Corgi";
                break;
            case CORGI_BASSET:
                str = "Corgi Basset";
                break;
            case CORGI_CATTLE_DOG:
                str = "Corgi Cattle Dog";
                break;
            case CORGIDOR:
                str = "Corgidor";
                break;
            case CORGIPOO:
                str = "Corgipoo";
                break;
            case CORILLON:
                str = "Corillon";
                break;
            case CORKIE:
                str = "Corkie";
                break;
            case COSHELTIE:
                str = "Cosheltie";
                break;
            case COTON_DE_TULEAR:
                str = "Coton de Tulear";
                break;
            case COTON_DE_TULEAR_MIX:
                str = "Coton de Tulear Mix";
                break;
            case COTON_ESKIMO:
                str = "Coton Eskimo";
                break;
            case COTON_TZU:
                str = "Coton Tzu";
                break;
            case COTONESE:
                str = "Cotonese";
                break;
            case COTRALIAN:
                str = "Cotralian";
                break;
            case COYDOG:
                str = "Coydog";
                break;
            case CRESTED_CAVALIER:
                str = "Crested Cavalier";
                break;
            case CRESTED_MALT:
                str = "Crested Malt";
                break;
            case CRESTED_SCHNAUZER:
                str = "Crested Schnauzer";
                break;
            case CRESTED_TZU:
                str = "Crested Tzu";
                break;
            case CRESTOXIE:
                str = "Crestoxie";
                break;
            case CRETAN_HOUND:
                str = "Cretan Hound";
                break;
            case CROATIAN_SHEEPDOG:
                str = "Croatian Sheepdog";
                break;
            case CRUSTIE:
                str = "Crustie";
                break;
            case CURLY_COATED_RETRIEVER_MIX:
                str = "Curly-Coated Retriever Mix";
                break;
            case CYPRO_KUKUR:
                str = "Cypro Kukur";
                break;
            case CZECHOSLOVAKIAN_VLCAK:
                str = "Czechoslovakian Vlcak";
                break;
            case CZECHOSLOVAKIAN_VLCAK_MIX:
                str = "Czechoslovakian Vlcak Mix";
                break;
            case CZECHOSLOVAKIAN_WOLFDOG:
                str = "Czechoslovakian Wolfdog";
                break;
            case DACH_GRIFFON:
                str = "Dach-Griffon";
                break;
            case DACHSHUND_MINIATURE_MIX:
                str = "Dachshund Miniature Mix";
                break;
            case DACHSHUND_STANDARD_MIX:
                str = "Dachshund Standard Mix";
                break;
            case DAISY_DOG:
                str = "Daisy Dog";
                break;
            case DAKOTAH_SHEPHERD:
                str = "Dakotah Shepherd";
                break;
            case DALMADOR:
                str = "Dalmador";
                break;
            case DALMATIAN_HUSKY:
                str = "Dalmatian Husky";
                break;
            case DALMATIAN_MIX:
                str = "Dalmatian Mix";
                break;
            case DAMERANIAN:
                str = "Dameranian";
                break;
            case DANDIE_DINMONT_TERRIER_MIX:
                str = "Dandie Dinmont Terrier Mix";
                break;
            case DANIFF:
                str = "Daniff";
                break;
            case DANISH_BROHOLMER:
                str = "Danish Broholmer";
                break;
            case DANISH_SWEDISH_FARMDOG:
                str = "Danish-Swedish Farmdog";
                break;
            case DANISH_SWEDISH_FARMDOG_MIX:
                str = "Danish-Swedish Farmdog Mix";
                break;
            case DASHALIER:
                str = "Dashalier";
                break;
            case DAUG:
                str = "Daug";
                break;
            case DECKER_HUNTING_TERRIER:
                str = "Decker Hunting Terrier";
                break;
            case DENMARK_FEIST:
                str = "Denmark Feist";
                break;
            case DEUTSCHER_WACHTELHUND:
                str = "Deutscher Wachtelhund";
                break;
            case DEUTSCHER_WACHTELHUND_MIX:
                str = "Deutscher Wachtelhund Mix";
                break;
            case DINGO:
                str = "Dingo";
                break;
            case DOBERMAN_PINSCHER_MIX:
                str = "Doberman Pinscher Mix";
                break;
            case DOBERMAN_SHEPHERD:
                str = "Doberman Shepherd";
                break;
            case DOBIE_BASSET:
                str = "Dobie-Basset";
                break;
            case DOCKER:
                str = "Docker";
                break;
            case DOGO_ARGENTINO:
                str = "Dogo Argentino";
                break;
            case DOGO_ARGENTINO_MIX:
                str = "Dogo Argentino Mix";
                break;
            case DOGUE_BRASILEIRO:
                str = "Dogue Brasileiro";
                break;
            case DOGUE_DE_BORDEAUX_MIX:
                str = "Dogue de Bordeaux Mix";
                break;
            case DOODLEMAN_PINSCHER:
                str = "Doodleman Pinscher";
                break;
            case DORGI:
                str = "Dorgi";
                break;
            case DORKIE:
                str = "Dorkie";
                break;
            case DORSET_OLDE_TYME_BULLDOGGE:
                str = "Dorset Olde Tyme Bulldogge";
                break;
            case DOUBLE_DOODLE:
                str = "Double Doodle";
                break;
            case DOUBULL_MASTIFF:
                str = "Doubull-Mastiff";
                break;
            case DOXIE_SCOT:
                str = "Doxie Scot";
                break;
            case DOXIE_CHIN:
                str = "Doxie-Chin";
                break;
            case DOXIE_CHON:
                str = "Doxie-Chon";
                break;
            case DOXIE_PIN:
                str = "Doxie-Pin";
                break;
            case DOXIEMO:
                str = "Doxiemo";
                break;
            case DOXIEPOO:
                str = "Doxiepoo";
                break;
            case DOXLE:
                str = "Doxle";
                break;
            case DRENTSCHE_PATRIJSHOND:
                str = "Drentsche Patrijshond";
                break;
            case DRENTSCHE_PATRIJSHOND_MIX:
                str = "Drentsche Patrijshond Mix";
                break;
            case DREVER:
                str = "Drever";
                break;
            case DUNKER:
                str = "Dunker";
                break;
            case DUTCH_SHEPHERD_DOG:
                str = "Dutch Shepherd Dog";
                break;
            case DUTCH_SMOUSHOND:
                str = "Dutch Smoushond";
                break;
            case EAST_RUSSIAN_COURSING_HOUNDS:
                str = "East Russian Coursing Hounds";
                break;
            case EAST_SIBERIAN_LAIKA:
                str = "East Siberian Laika";
                break;
            case EAST_EUROPEAN_SHEPHERD:
                str = "East-European Shepherd";
                break;
            case ENGA_APSO:
                str = "Enga-Apso";
                break;
            case ENGACHON:
                str = "Engachon";
                break;
            // One constant can stand for two names at once. ENGAM_BULLDOG_OLDE_BULLDOG gives
            // "EngAm Bulldog / Olde Bulldog", with spaces around the slash.
            case ENGAM_BULLDOG_OLDE_BULLDOG:
                str = "EngAm Bulldog / Olde Bulldog";
                break;
            case ENGATZU_SPANIEL:
                str = "Engatzu Spaniel";
                break;
            case ENGLIAN_MASTIFF:
                str = "Englian Mastiff";
                break;
            case ENGLISH_BANTAM_BULLDOGGE:
                str = "English Bantam Bulldogge";
                break;
            case ENGLISH_BOODLE:
                str = "English Boodle";
                break;
            case ENGLISH_BOSTON_BULLDOG:
                str = "English Boston-Bulldog";
                break;
            case ENGLISH_BULL_SPRINGER:
                str = "English Bull Springer";
                break;
            case ENGLISH_BULLDOG:
                str = "English Bulldog";
                break;
            case ENGLISH_BULLEN_BORDEAUX_TERRIER:
                str = "English Bullen Bordeaux Terrier";
                break;
            case ENGLISH_BULLWEILER:
                str = "English Bullweiler";
                break;
            case ENGLISH_COCKER_SPANIEL_MIX:
                str = "English Cocker Spaniel Mix";
                break;
            case ENGLISH_COONHOUND:
                str = "English Coonhound";
                break;
            case ENGLISH_FOXHOUND_MIX:
                str = "English Foxhound Mix";
                break;
            case ENGLISH_KING:
                str = "English King";
                break;
            case ENGLISH_MASTWEILER:
                str = "English Mastweiler";
                break;
            case ENGLISH_SETTER_MIX:
                str = "English Setter Mix";
                break;
            case ENGLISH_SHEPHERD:
                str = "English Shepherd";
                break;
            case ENGLISH_SPEAGLE:
                str = "English Speagle";
                break;
            case ENGLISH_SPRINGER_SPANIEL_MIX:
                str = "English Springer Spaniel Mix";
                break;
            case ENGLISH_TOY_COCKER_SPANIEL:
                str = "English Toy Cocker Spaniel";
                break;
            case ENGLISH_TOY_SPANIEL_MIX:
                str = "English Toy Spaniel Mix";
                break;
            case ENTLEBUCHER_MOUNTAIN_DOG:
                str = "Entlebucher Mountain Dog";
                break;
            case ENTLEBUCHER_MOUNTAIN_DOG_MIX:
                str = "Entlebucher Mountain Dog Mix";
                break;
            case ESKAPOO:
                str = "Eskapoo";
                break;
            case ESKIFON:
                str = "Eskifon";
                break;
            case ESKIJACK:
                str = "Eskijack";
                break;
            case ESKLAND:
                str = "Eskland";
                break;
            case ESTONIAN_HOUND:
                str = "Estonian Hound";
                break;
            case ESTRELA_MOUNTAIN_DOG:
                str = "Estrela Mountain Dog";
                break;
            case ESTRELA_MOUNTAIN_DOG_MIX:
                str = "Estrela Mountain Dog Mix";
                break;
            case EURASIER:
                str = "Eurasier";
                break;
            case EURASIER_MIX:
                str = "Eurasier Mix";
                break;
            case EURO_MOUNTAIN_SHEPARNESE:
                str = "Euro Mountain Sheparnese";
                break;
            case EWOKIAN:
                str = "Ewokian";
                break;
            case FAUVES_DE_BRETAGNE:
                str = "Fauves De Bretagne";
                break;
            case FAUX_FRENCHBO_BULLDOG:
                str = "Faux Frenchbo Bulldog";
                break;
            case FEIST:
                str = "Feist";
                break;
            case FIELD_SPANIEL_MIX:
                str = "Field Spaniel Mix";
                break;
            case FILA_BRASILEIRO:
                str = "Fila Brasileiro";
                break;
            case FINNISH_HOUND:
                str = "Finnish Hound";
                break;
            case FINNISH_LAPPHUND:
                str = "Finnish Lapphund";
                break;
            case FINNISH_LAPPHUND_MIX:
                str = "Finnish Lapphund Mix";
                break;
            case FINNISH_SPITZ_MIX:
                str = "Finnish Spitz Mix";
                break;
            case FLAT_COATED_RETRIEVER_MIX:
                str = "Flat-Coated Retriever Mix";
                break;
            case FO_CHON:
                str = "Fo-Chon";
                break;
            case FO_TZU:
                str = "Fo-Tzu";
                break;
            case FOODLE:
                str = "Foodle";
                break;
            case FOURCHE_TERRIER:
                str = "Fourche Terrier";
                break;
            case FOX_TERRIER:
                str = "Fox Terrier";
                break;
            case FOXHOODLE:
                str = "Foxhoodle";
                break;
            case FOXHOUND:
                str = "Foxhound";
                break;
            case FOXINGESE:
                str = "Foxingese";
                break;
            case FOXTON:
                str = "Foxton";
                break;
            case FOXY_RAT_TERRIER:
                str = "Foxy Rat Terrier";
                break;
            case FOXY_RUSSELL:
                str = "Foxy Russell";
                break;
            case FREE_LANCE_BULLDOG:
                str = "Free-Lance Bulldog";
                break;
            case FRENCH_BRITTANY_SPANIEL:
                str = "French Brittany Spaniel";
                break;
            case FRENCH_BULL_TZU:
                str = "French Bull Tzu";
                break;
            case FRENCH_BULL_WEINER:
                str = "French Bull Weiner";
                break;
            case FRENCH_BULLDOG_MIX:
                str = "French Bulldog Mix";
                break;
            case FRENCH_BULLHUAHUA:
                str = "French Bullhuahua";
                break;
            case FRENCH_BULLOXER:
                str = "French Bulloxer";
                break;
            case FRENCH_MASTIFF_MIX:
                str = "French Mastiff Mix";
                break;
            case FRENCH_PIN:
                str = "French Pin";
                break;
            case FRENCH_SPANIEL:
                str = "French Spaniel";
                break;
            case FRENCH_TRICOLOUR_HOUND:
                str = "French Tricolour Hound";
                break;
            case FRENCH_WHITE_AND_BLACK_HOUND:
                str = "French White and Black Hound";
                break;
            case FRENCH_WHITE_AND_ORANGE_HOUND:
                str = "French White and Orange Hound";
                break;
            case FRENCHIE_PUG:
                str = "Frenchie Pug";
                break;
            case FRENCHIE_PEI:
                str = "Frenchie-Pei";
                break;
            case FRENGLE:
                str = "Frengle";
                break;
            case GALGO_ESPANOL:
                str = "Galgo Espanol";
                break;
            case GAMMEL_DANSK_HOENSEHUND:
                str = "Gammel Dansk Hoensehund";
                break;
            case GASCONS_SAINTONGEOIS:
                str = "Gascons-Saintongeois";
                break;
            case GERBERIAN_SHEPSKY:
                str = "Gerberian Shepsky";
                break;
            case GERMAN_AUSTRALIAN_SHEPHERD:
                str = "German Australian Shepherd";
                break;
            case GERMAN_HUNT_TERRIER:
                str = "German Hunt Terrier";
                break;
            case GERMAN_LONGHAIRED_POINTER:
                str = "German Longhaired Pointer";
                break;
            case GERMAN_LONGHAIRED_POINTER_MIX:
                str = "German Longhaired Pointer Mix";
                break;
            case GERMAN_MALINOIS:
                str = "German Malinois";
                break;
            case GERMAN_PINSCHER_MIX:
                str = "German Pinscher Mix";
                break;
            case GERMAN_ROUGH_HAIRED_POINTING:
                str = "German Rough-haired Pointing";
                break;
            case GERMAN_SHEEPPOODLE:
                str = "German Sheeppoodle";
                break;
            case GERMAN_SHEPHERD_DOG_MIX:
                str = "German Shepherd Dog Mix";
                break;
            case GERMAN_SHEPRADOR:
                str = "German Sheprador";
                break;
            case GERMAN_SHORTHAIRED_LAB:
                str = "German Shorthaired Lab";
                break;
            case GERMAN_SHORTHAIRED_POINTER_MIX:
                str = "German Shorthaired Pointer Mix";
                break;
            case GERMAN_SPITZ:
                str = "German Spitz";
                break;
            case GERMAN_SPITZ_GIANT:
                str = "German Spitz Giant";
                break;
            case GERMAN_SPITZ_MEDIUM:
                str = "German Spitz Medium";
                break;
            case GERMAN_SPITZ_MIX:
                str = "German Spitz Mix";
                break;
            case GERMAN_SPITZ_SMALL:
                str = "German Spitz Small";
                break;
            case GERMAN_WIREHAIRED_POINTER_MIX:
                str = "German Wirehaired Pointer Mix";
                break;
            case GIANT_MASO_MASTIFF:
                str = "Giant Maso Mastiff";
                break;
            case GIANT_SCHNAUZER_MIX:
                str = "Giant Schnauzer Mix";
                break;
            case GIANT_SCHNOODLE:
                str = "Giant Schnoodle";
                break;
            case GLECHON:
                str = "Glechon";
                break;
            case GLEN_OF_IMAAL_TERRIER_MIX:
                str = "Glen of Imaal Terrier Mix";
                break;
            case GOBERIAN:
                str = "Goberian";
                break;
            case GOLDDUST_YORKSHIRE_TERRIER:
                str = "Golddust Yorkshire Terrier";
                break;
            case GOLDEN_BORDER_RETRIEVER:
                str = "Golden Border Retriever";
                break;
            case GOLDEN_BOXER:
                str = "Golden Boxer";
                break;
            case GOLDEN_COCKER_RETRIEVER:
                str = "Golden Cocker Retriever";
                break;
            case GOLDEN_DOX:
                str = "Golden Dox";
                break;
            case GOLDEN_IRISH:
                str = "Golden Irish";
                break;
            case GOLDEN_LABRADOR:
                str = "Golden Labrador";
                break;
            case GOLDEN_MOUNTAIN:
                str = "Golden Mountain";
                break;
            case GOLDEN_NEWFIE:
                str = "Golden Newfie";
                break;
            case GOLDEN_PEI:
                str = "Golden Pei";
                break;
            case GOLDEN_PYRENEES:
                str = "Golden Pyrenees";
                break;
            case GOLDEN_RETRIEVER_MIX:
                str = "Golden Retriever Mix";
                break;
            case GOLDEN_SAINT:
                str = "Golden Saint";
                break;
            case GOLDEN_SAMMY:
                str = "Golden Sammy";
                break;
            case GOLDEN_SHELTIE:
                str = "Golden Sheltie";
                break;
            case GOLDEN_SHEPHERD:
                str = "Golden Shepherd";
                break;
            case GOLDENDOODLE:
                str = "Goldendoodle";
                break;
            case GOLDMARANER:
                str = "Goldmaraner";
                break;
            case GOLDMATION:
                str = "Goldmation";
                break;
            case GOLLIE:
                str = "Gollie";
                break;
            case GONCZY_POLSKI:
                str = "Gonczy Polski";
                break;
            case GORDON_SETTER_MIX:
                str = "Gordon Setter Mix";
                break;
            case GRAN_MASTIN_DE_BORINQUEN:
                str = "Gran Mastin de Borinquen";
                break;
            case GRAND_ANGLO_FRANCAIS:
                str = "Grand anglo-francais";
                break;
            case GRAND_ANGLO_FRANCAIS_BLANC_ET_NOIR:
                str = "Grand anglo-francais blanc et noir";
                break;
            case GRAND_ANGLO_FRANCAIS_BLANC_ET_ORANGE:
                str = "Grand anglo-francais blanc et orange";
                break;
            case GRAND_ANGLO_FRANCAIS_TRICOLORE:
                str = "Grand anglo-francais tricolore";
                break;
            case GRAND_BASSET_GRIFFON_VENDEEN:
                str = "Grand Basset Griffon Vendeen";
                break;
            case GRAND_BLEU_DE_GASCOGNE:
                str = "Grand bleu de Gascogne";
                break;
            case GRAND_GASCON_SAINTONGEOIS:
                str = "Grand gascon saintongeois";
                break;
            case GRAND_GRIFFON_VENDEEN:
                str = "Grand Griffon Vendeen";
                break;
            case GREAT_BERNESE:
                str = "Great Bernese";
                break;
            case GREAT_DANE_MIX:
                str = "Great Dane Mix";
                break;
            case GREAT_DANEBULL:
                str = "Great Danebull";
                break;
            case GREAT_PYREDANE:
                str = "Great Pyredane";
                break;
            case GREAT_PYRENEES_MIX:
                str = "Great Pyrenees Mix";
                break;
            case GREAT_WOLFHOUND:
                str = "Great Wolfhound";
                break;
            case GREATER_SWISS_MOUNTAIN_DOG_MIX:
                str = "Greater Swiss Mountain Dog Mix";
                break;
            case GREEK_HOUND:
                str = "Greek Hound";
                break;
            case GREEK_SHEEPDOG:
                str = "Greek Sheepdog";
                break;
            case GREENLAND_DOG:
                str = "Greenland Dog";
                break;
            case GREYHOUND_MIX:
                str = "Greyhound Mix";
                break;
            case GRIFFICHON:
                str = "Griffichon";
                break;
            case GRIFFON_BLEU_DE_GASCOGNE:
                str = "Griffon bleu de Gascogne";
                break;
            case GRIFFON_FAUVE_DE_BRETAGNE:
                str = "Griffon fauve de Bretagne";
                break;
            case GRIFFON_NIVERNAIS:
                str = "Griffon Nivernais";
                break;
            case GRIFFONESE:
                str = "Griffonese";
                break;
            case GRIFFONSHIRE:
                str = "Griffonshire";
                break;
            case GUATEMALAN_BULL_TERRIER:
                str = "Guatemalan Bull Terrier";
                break;
            case HAIRLESS_KHALA:
                str = "Hairless Khala";
                break;
            case HALDEN_HOUND:
                str = "Halden Hound";
                break;
            case HAMILTON_HOUND:
                str = "Hamilton Hound";
                break;
            case HANOVERIAN_HOUND:
                str = "Hanoverian Hound";
                break;
            case HANOVERIAN_SCENTHOUND:
                str = "Hanoverian Scenthound";
                break;
            case HARLEQUIN_PINSCHER:
                str = "Harlequin Pinscher";
                break;
            case HARRIER_MIX:
                str = "Harrier Mix";
                break;
            case HAVA_APSO:
                str = "Hava-Apso";
                break;
            case HAVACHIN:
                str = "Havachin";
                break;
            case HAVACHON:
                str = "Havachon";
                break;
            case HAVALLON:
                str = "Havallon";
                break;
            case HAVAMALT:
                str = "Havamalt";
                break;
            case HAVANESE_MIX:
                str = "Havanese Mix";
                break;
            case HAVANESTIE:
                str = "Havanestie";
                break;
            case HAVAPEKE:
                str = "Havapeke";
                break;
            case HAVASHIRE:
                str = "Havashire";
                break;
            case HAVASHU:
                str = "Havashu";
                break;
            case HAVATON:
                str = "Havaton";
                break;
            case HAWAIIAN_POI_DOG:
                str = "Hawaiian Poi Dog";
                break;
            case HERTHA_POINTER:
                str = "Hertha Pointer";
                break;
            case HIGHLAND_MALTIE:
                str = "Highland Maltie";
                break;
            case HIMALAYAN_SHEEPDOG:
                str = "Himalayan Sheepdog";
                break;
            case HOVAWART_MIX:
                str = "Hovawart Mix";
                break;
            case HUG:
                str = "Hug";
                break;
            case HUNGARIAN_GREYHOUND:
                str = "Hungarian Greyhound";
                break;
            case HUSH_BASSET:
                str = "Hush Basset";
                break;
            case HUSKIMO:
                str = "Huskimo";
                break;
            case HUSKITA:
                str = "Huskita";
                break;
            case HUSKY:
                str = "Husky";
                break;
            case HYGENHUND:
                str = "Hygenhund";
                break;
            case IBIZAN_HOUND_MIX:
                str = "Ibizan Hound Mix";
                break;
            case ICELANDIC_SHEEPDOG:
                str = "Icelandic Sheepdog";
                break;
            case ICELANDIC_SHEEPDOG_MIX:
                str = "Icelandic Sheepdog Mix";
                break;
            case IMO_INU:
                str = "Imo-Inu";
                break;
            case INCA_HAIRLESS_DOG:
                str = "Inca Hairless Dog";
                break;
            case IRISH_DOODLE:
                str = "Irish Doodle";
                break;
            case IRISH_GLEN_IMAAL_TERRIER:
                str = "Irish Glen Imaal Terrier";
                break;
            case IRISH_MASTIFF:
                str = "Irish Mastiff";
                break;
            case IRISH_RED_AND_WHITE_SETTER:
                str = "Irish Red and White Setter";
                break;
            case IRISH_RED_AND_WHITE_SETTER_MIX:
                str = "Irish Red and White Setter Mix";
                break;
            case IRISH_SETTER_MIX:
                str = "Irish Setter Mix";
                break;
            case IRISH_STAFFORDSHIRE_BULL_TERRIER:
                str = "Irish Staffordshire Bull Terrier";
                break;
            case IRISH_TERRIER_MIX:
                str = "Irish Terrier Mix";
                break;
            case IRISH_TROODLE:
                str = "Irish Troodle";
                break;
            case IRISH_WATER_SPANIEL_MIX:
                str = "Irish Water Spaniel Mix";
                break;
            case IRISH_WOLFHOUND_MIX:
                str = "Irish Wolfhound Mix";
                break;
            case ISTRIAN_COARSE_HAIRED_HOUND:
                str = "Istrian Coarse-Haired Hound";
                break;
            case ISTRIAN_SHORT_HAIRED_HOUND:
                str = "Istrian Short-Haired Hound";
                break;
            case ITALIAN_BULLDOGGE:
                str = "Italian Bulldogge";
                break;
            case ITALIAN_DOXIE:
                str = "Italian Doxie";
                break;
            case ITALIAN_GREY_MIN_PIN:
                str = "Italian Grey Min Pin";
                break;
            case ITALIAN_GREYHOUND_MIX:
                str = "Italian Greyhound Mix";
                break;
            case ITALIAN_GREYHUAHUA:
                str = "Italian Greyhuahua";
                break;
            case ITALIAN_HOUND:
                str = "Italian Hound";
                break;
            case ITALIAN_PAPIHOUND:
                str = "Italian Papihound";
                break;
            case ITALIAN_SPINONI:
                str = "Italian Spinoni";
                break;
            case ITALIAN_TZU:
                str = "Italian Tzu";
                break;
            case ITALIAN_BICHON:
                str = "Italian-Bichon";
                break;
            case JA_CHON:
                str = "Ja-Chon";
                break;
            case JACAIRN:
                str = "Jacairn";
                break;
            case JACK_CHI:
                str = "Jack Chi";
                break;
            case JACK_RUSSELL_TERRIER_MIX:
                str = "Jack Russell Terrier Mix";
                break;
            case JACK_TZU:
                str = "Jack Tzu";
                break;
            case JACK_A_BEE:
                str = "Jack-A-Bee";
                break;
            case JACK_A_POO:
                str = "Jack-A-Poo";
                break;
            case JACK_A_RANIAN:
                str = "Jack-A-Ranian";
                break;
            case JACK_RAT_TERRIER:
                str = "Jack-Rat Terrier";
                break;
            case JACKIE_BICHON:
                str = "Jackie-Bichon";
                break;
            case JACKSHUND:
                str = "Jackshund";
                break;
            case JAFOX:
                str = "Jafox";
                break;
            case JALAND:
                str = "Jaland";
                break;
            case JAMTHUND:
                str = "Jamthund";
                break;
            case JAPANESE_CHIN_MIX:
                str = "Japanese Chin Mix";
                break;
            case JAPANESE_SPANIEL:
                str = "Japanese Spaniel";
                break;
            case JAPANESE_SPITZ_MIX:
                str = "Japanese Spitz Mix";
                break;
            case JAPANESE_TERRIER:
                str = "Japanese Terrier";
                break;
            case JAPEKE:
                str = "Japeke";
                break;
            case JAPILLON:
                str = "Japillon";
                break;
            case JAPUG:
                str = "Japug";
                break;
            case JARKIE:
                str = "Jarkie";
                break;
            case JATESE:
                str = "Jatese";
                break;
            case JATZU:
                str = "Jatzu";
                break;
            case JINDO:
                str = "Jindo";
                break;
            case JINDO_MIX:
                str = "Jindo Mix";
                break;
            case JUG:
                str = "Jug";
                break;
            case KAI_DOG:
                str = "Kai Dog";
                break;
            case KAI_KEN:
                str = "Kai Ken";
                break;
            case KAI_KEN_MIX:
                str = "Kai Ken Mix";
                break;
            case KANGAL_DOG:
                str = "Kangal Dog";
                break;
            case KANGAROO_DOG:
                str = "Kangaroo Dog";
                break;
            case KANNI:
                str = "Kanni";
                break;
            case KARABASH:
                str = "Karabash";
                break;
            case KARELIAN_BEAR_DOG:
                str = "Karelian Bear Dog";
                break;
            case KARELIAN_BEAR_DOG_MIX:
                str = "Karelian Bear Dog Mix";
                break;
            case KARELIAN_BEAR_LAIKA:
                str = "Karelian Bear Laika";
                break;
            case KARELO_FINNISH_LAIKA:
                str = "Karelo-Finnish Laika";
                break;
            case KARST_SHEPHERD:
                str = "Karst Shepherd";
                break;
            case KASHON:
                str = "Kashon";
                break;
            case KEAGLE:
                str = "Keagle";
                break;
            case KEESHOND_MIX:
                str = "Keeshond Mix";
                break;
            case KEMMER_FEIST:
                str = "Kemmer Feist";
                break;
            case KEMMER_STOCK_HYBRID_SQUIRREL_DOGS:
                str = "Kemmer Stock Hybrid Squirrel Dogs";
                break;
            case KERRY_BEAGLE:
                str = "Kerry Beagle";
                break;
            case KERRY_BLUE_TERRIER_MIX:
                str = "Kerry Blue Terrier Mix";
                break;
            case KERRY_WHEATEN:
                str = "Kerry Wheaten";
                break;
            case KIMOLA:
                str = "Kimola";
                break;
            case KING_CAVRIN:
                str = "King Cavrin";
                break;
            case KING_CHARLES_SPANIEL:
                str = "King Charles Spaniel";
                break;
            case KING_CHARLES_YORKIE:
                str = "King Charles Yorkie";
                break;
            case KING_SCHNAUZER:
                str = "King Schnauzer";
                break;
            case KING_SHEPHERD:
                str = "King Shepherd";
                break;
            case KISHU_KEN:
                str = "Kishu Ken";
                break;
            case KISHU_KEN_MIX:
                str = "Kishu Ken Mix";
                break;
            case KLEIN_POODLE:
                str = "Klein Poodle";
                break;
            case KOBETAN:
                str = "Kobetan";
                break;
            case KOMONDOR_MIX:
                str = "Komondor Mix";
                break;
            case KOOIKERHONDJE:
                str = "Kooikerhondje";
                break;
            case KOOIKERHONDJE_MIX:
                str = "Kooikerhondje Mix";
                break;
            case KOOLIE:
                str = "Koolie";
                break;
            case KOREAN_DOSA_MASTIFF:
                str = "Korean Dosa Mastiff";
                break;
            case KRASKY_OVCAR:
                str = "Krasky Ovcar";
                break;
            case KROMFOHRLANDER:
                str = "Kromfohrlander";
                break;
            case KUGSHA_DOG:
                str = "Kugsha Dog";
                break;
            case KUNMING_DOG:
                str = "Kunming Dog";
                break;
            case KUVASZ_MIX:
                str = "Kuvasz Mix";
                break;
            case KYI_LEO:
                str = "Kyi-Leo";
                break;
            case LA_POM:
                str = "La Pom";
                break;
            case LA_CHON:
                str = "La-Chon";
                break;
            case LAB_POINTER:
                str = "Lab-Pointer";
                break;
            // LAB_AIRE drops the underscore altogether and gives "LabAire", so the text is not
            // always the name split into words.
            case LAB_AIRE:
                str = "LabAire";
                break;
            case LABAHOULA:
                str = "Labahoula";
                break;
            case LABANY:
                str = "Labany";
                break;
            case LABBE:
                str = "Labbe";
                break;
            case LABERNARD:
                str = "Labernard";
                break;
            case LABERNESE:
                str = "Labernese";
                break;
            case LABLOODHOUND:
                str = "Labloodhound";
                break;
            case LABMARANER:
                str = "Labmaraner";
                break;
            case LABRABULL:
                str = "Labrabull";
                break;
            case LABRADANE:
                str = "Labradane";
                break;
            case LABRADINGER:
                str = "Labradinger";
                break;
            case LABRADOODLE:
                str = "Labradoodle";
                break;
            case LABRADOR_HUSKY:
                str = "Labrador Husky";
                break;
            case LABRADOR_RETRIEVER_MIX:
                str = "Labrador Retriever Mix";
                break;
            case LABRAHEELER:
                str = "Labraheeler";
                break;
            case LABRALAS:
                str = "Labralas";
                break;
            case LABROTTIE:
                str = "Labrottie";
                break;
            case LACASAPOO:
                str = "Lacasapoo";
                break;
            case LAGOTTO_ROMAGNOLO:
                str = "Lagotto Romagnolo";
                break;
            case LAGOTTO_ROMAGNOLO_MIX:
                str = "Lagotto Romagnolo Mix";
                break;
            case LAKELAND_TERRIER_MIX:
                str = "Lakeland Terrier Mix";
                break;
            case LAKOTA_MASTINO:
                str = "Lakota Mastino";
                break;
            case LANCASHIRE_HEELER:
                str = "Lancashire Heeler";
                break;
            case LANCASHIRE_HEELER_MIX:
                str = "Lancashire Heeler Mix";
                break;
            case LANDSEER:
                str = "Landseer";
                break;
            case LAPINPOROKOIRA:
                str = "Lapinporokoira";
                break;
            case LAPPHUNDS:
                str = "Lapphunds";
                break;
            case LARSON_LAKEVIEW_BULLDOGGE:
                str = "Larson Lakeview Bulldogge";
                break;
            case LATVIAN_HOUND:
                str = "Latvian Hound";
                break;
            case LEONBERGER_MIX:
                str = "Leonberger Mix";
                break;
            case LEOPARD_CUR:
                str = "Leopard Cur";
                break;
            case LEVESQUE:
                str = "Levesque";
                break;
            case LHA_BASSET:
                str = "Lha-Basset";
                break;
            case LHA_COCKER:
                str = "Lha-Cocker";
                break;
            case LHAFFON:
                str = "Lhaffon";
                break;
            case LHASA_APSO_MIX:
                str = "Lhasa Apso Mix";
                break;
            case LHASALIER:
                str = "Lhasalier";
                break;
            case LHASANESE:
                str = "Lhasanese";
                break;
            case LHASAPOO:
                str = "Lhasapoo";
                break;
            case LHATESE:
                str = "Lhatese";
                break;
            case LITHUANIAN_HOUND:
                str = "Lithuanian Hound";
                break;
            case LLEWELLIN_SETTER:
                str = "Llewellin Setter";
                break;
            case LOUISIANA_CATAHOULA_LEOPARD_DOG_MIX:
                str = "Louisiana Catahoula Leopard Dog Mix";
                break;
            case LOWCHEN_MIX:
                str = "Lowchen Mix";
                break;
            case LUCAS_TERRIER:
                str = "Lucas Terrier";
                break;
            case LUNDEHUND:
                str = "Lundehund";
                break;
            case LURCHER:
                str = "Lurcher";
                break;
            case MAGYAR_AGAR:
                str = "Magyar Agar";
                break;
            case MAHRATTA_GREYHOUND:
                str = "Mahratta Greyhound";
                break;
            case MAJESTIC_TREE_HOUND:
                str = "Majestic Tree Hound";
                break;
            case MAJORCA_SHEPHERD_DOG:
                str = "Majorca Shepherd Dog";
                break;
            case MAL_SHI:
                str = "Mal-Shi";
                break;
            case MALCHI:
                str = "Malchi";
                break;
            case MALTEAGLE:
                str = "Malteagle";
                break;
            case MALTESE_MIX:
                str = "Maltese Mix";
                break;
            case MALTI_PIN:
                str = "Malti-Pin";
                break;
            case MALTI_POO:
                str = "Malti-Poo";
                break;
            case MALTI_PUG:
                str = "Malti-Pug";
                break;
            case MALTIPOM:
                str = "Maltipom";
                break;
            case MALTON:
                str = "Malton";
                break;
            case MANCHESTER_TERRIER_STANDARD_MIX:
                str = "Manchester Terrier (Standard) Mix";
                break;
            case MANCHESTER_TERRIER_TOY_MIX:
                str = "Manchester Terrier (Toy) Mix";
                break;
            case MAREMMA_MIX:
                str = "Maremma Mix";
                break;
            case MAREMMA_SHEEPDOG:
                str = "Maremma Sheepdog";
                break;
            case MARKIESJE:
                str = "Markiesje";
                break;
            case MASTADOR:
                str = "Mastador";
                break;
            case MASTI_BULL:
                str = "Masti-Bull";
                break;
            case MASTIFF_MIX:
                str = "Mastiff Mix";
                break;
            case MAUXIE:
                str = "Mauxie";
                break;
            case MAUZER:
                str = "Mauzer";
                break;
            case MCNAB:
                str = "McNab";
                break;
            case MEAGLE:
                str = "Meagle";
                break;
            case MEXICAN_HAIRLESS:
                str = "Mexican Hairless";
                break;
            case MI_KI:
                str = "Mi-Ki";
                break;
            case MIDDLE_ASIAN_OVTCHARKA:
                str = "Middle Asian Ovtcharka";
                break;
            case MINI_AUSTRALIAN_SHEPTERRIER:
                str = "Mini Australian Shepterrier";
                break;
            case MINI_COONHOUND:
                str = "Mini Coonhound";
                break;
            case MINI_ENGLISH_COCKER:
                str = "Mini English Cocker";
                break;
            // Abbreviations keep their period: MINI_ST_BERNARD gives "Mini St. Bernard".
            case MINI_ST_BERNARD:
                str = "Mini St. Bernard";
                break;
            case MINIATURE_AMERICAN_ESKIMO:
                str = "Miniature American Eskimo";
                break;
            case MINIATURE_AMERICAN_SHEPHERD:
                str = "Miniature American Shepherd";
                break;
            case MINIATURE_AMERICAN_SHEPHERD_MIX:
                str = "Miniature American Shepherd Mix";
                break;
            case MINIATURE_AUSSIEDOODLE:
                str = "Miniature Aussiedoodle";
                break;
            case MINIATURE_AUSTRALIAN_BULLDOG:
                str = "Miniature Australian Bulldog";
                break;
            case MINIATURE_AUSTRALIAN_SHEPHERD:
                str = "Miniature Australian Shepherd";
                break;
            case MINIATURE_BOXER:
                str = "Miniature Boxer";
                break;
            case MINIATURE_BULL_TERRIER_MIX:
                str = "Miniature Bull Terrier Mix";
                break;
            case MINIATURE_BULLDOG:
                str = "Miniature Bulldog";
                break;
            case MINIATURE_ENGLISH_BULLDACH:
                str = "Miniature English Bulldach";
                break;
            case MINIATURE_ENGLISH_BULLDOG:
                str = "Miniature English Bulldog";
                break;
            case MINIATURE_FOX_TERRIER:
                str = "Miniature Fox Terrier";
                break;
            case MINIATURE_FRENCH_SCHNAUZER:
                str = "Miniature French Schnauzer";
                break;
            case MINIATURE_GOLDEN_RETRIEVER:
                str = "Miniature Golden Retriever";
                break;
            case MINIATURE_GOLDENDOODLE:
                str = "Miniature Goldendoodle";
                break;
            case MINIATURE_LABRADOODLE:
                str = "Miniature Labradoodle";
                break;
            case MINIATURE_PINSCHER_MIX:
                str = "Miniature Pinscher Mix";
                break;
            case MINIATURE_POODLE:
                str = "Miniature Poodle";
                break;
            case MINIATURE_SCHNAUPIN:
                str = "Miniature Schnaupin";
                break;
            case MINIATURE_SCHNAUZER_MIX:
                str = "Miniature Schnauzer Mix";
                break;
            case MINIATURE_SCHNAUZZIE:
                str = "Miniature Schnauzzie";
                break;
            case MINIATURE_SCHNOXIE:
                str = "Miniature Schnoxie";
                break;
            case MINIATURE_SHAR_PEI:
                str = "Miniature Shar-Pei";
                break;
            case MINIBOZ:
                str = "Miniboz";
                break;
            case MINNIE_JACK:
                str = "Minnie Jack";
                break;
            case MIORITIC_SHEEPDOG:
                str = "Mioritic Sheepdog";
                break;
            case MONGREL:
                str = "Mongrel";
                break;
            case MOSCOW_TOY_TERRIER:
                str = "Moscow Toy Terrier";
                break;
            case MOSCOW_VODOLAZ:
                str = "Moscow Vodolaz";
                break;
            case MOSCOW_WATCHDOG:
                str = "Moscow Watchdog";
                break;
            case MOUNTAIN_BULLDOG:
                str = "Mountain Bulldog";
                break;
            case MOUNTAIN_CUR:
                str = "Mountain Cur";
                break;
            case MOUNTAIN_FEIST:
                str = "Mountain Feist";
                break;
            case MOUNTAIN_MASTIFF:
                str = "Mountain Mastiff";
                break;
            case MOUNTAIN_VIEW_CUR:
                str = "Mountain View Cur";
                break;
            case MUCUCHIES:
                str = "Mucuchies";
                break;
            case MUDI:
                str = "Mudi";
                break;
            case MUDI_MIX:
                str = "Mudi Mix";
                break;
            case MUGGIN:
                str = "Muggin";
                break;
            case MUNSTERLANDER:
                str = "Munsterlander";
                break;
            case MUSCLE_MASTIFF:
                str = "Muscle Mastiff";
                break;
            case MUTT:
                str = "Mutt";
                break;
            case NATIVE_AMERICAN_INDIAN_DOG:
                str = "Native American Indian Dog";
                break;
            case NATIVE_AMERICAN_SHEPHERD:
                str = "Native American Shepherd";
                break;
            case NATIVE_AMERICAN_VILLAGE_DOG:
                str = "Native American Village Dog";
                break;
            case NEAPOLITAN_MASTIFF_MIX:
                str = "Neapolitan Mastiff Mix";
                break;
            case NEBOLISH_MASTIFF:
                str = "Nebolish Mastiff";
                break;
            case NEHI_SAINT_BERNARD:
                str = "Nehi Saint Bernard";
                break;
            case NENETS_HERDING_LAIKA:
                str = "Nenets Herding Laika";
                break;
            case NEW_GUINEA_SINGING_DOG_MIX:
                str = "New Guinea Singing Dog Mix";
                break;
            case NEW_ZEALAND_HEADING_DOG:
                str = "New Zealand Heading Dog";
                break;
            case NEW_ZEALAND_HUNTAWAY:
                str = "New Zealand Huntaway";
                break;
            case NEWFOUNDLAND_MIX:
                str = "Newfoundland Mix";
                break;
            case NEWFYPOO:
                str = "Newfypoo";
                break;
            // NORBOTTENSPETS and NORRBOTTENSPETS are distinct constants, with texts
            // "Norbottenspets" and "Norrbottenspets". Neither one maps to the other.
            case NORBOTTENSPETS:
                str = "Norbottenspets";
                break;
            case NORFOLK_TERRIER_MIX:
                str = "Norfolk Terrier Mix";
                break;
            case NORRBOTTENSPETS:
                str = "Norrbottenspets";
                break;
            case NORRBOTTENSPETS_MIX:
                str = "Norrbottenspets Mix";
                break;
            case NORTESE:
                str = "Nortese";
                break;
            case NORTHEASTERLY_HAULING_LAIKA:
                str = "Northeasterly Hauling Laika";
                break;
            case NORTHERN_INUIT_DOG:
                str = "Northern Inuit Dog";
                break;
            case NORWEGIAN_BUHUND:
                str = "Norwegian Buhund";
                break;
            case NORWEGIAN_BUHUND_MIX:
                str = "Norwegian Buhund Mix";
                break;
            case NORWEGIAN_ELKHOUND_MIX:
                str = "Norwegian Elkhound Mix";
                break;
            case NORWEGIAN_HOUND:
                str = "Norwegian Hound";
                break;
            case NORWEGIAN_LUNDEHUND:
                str = "Norwegian Lundehund";
                break;
            case NORWEGIAN_LUNDEHUND_MIX:
                str = "Norwegian Lundehund Mix";
                break;
            case NORWICH_TERRIER_MIX:
                str = "Norwich Terrier Mix";
                break;
            case NOVA_SCOTIA_DUCK_TOLLING_RETRIEVER_MIX:
                str = "Nova Scotia Duck Tolling Retriever Mix";
                break;
            case OL_SOUTHERN_CATCHDOG:
                str = "Ol Southern Catchdog";
                break;
            case OLD_ANGLICAN_BULLDOGGE:
                str = "Old Anglican Bulldogge";
                break;
            case OLD_DANISH_CHICKEN_DOG:
                str = "Old Danish Chicken Dog";
                break;
            case OLD_DEERHOUND_SHEEPDOG:
                str = "Old Deerhound Sheepdog";
                break;
            case OLD_ENGLISH_MASTIFF:
                str = "Old English Mastiff";
                break;
            case OLD_ENGLISH_SHEEPDOG_MIX:
                str = "Old English Sheepdog Mix";
                break;
            case OLD_TIME_FARM_SHEPHERD:
                str = "Old-Time Farm Shepherd";
                break;
            case OLDE_BOSTON_BULLDOGGE:
                str = "Olde Boston Bulldogge";
                break;
            case OLDE_ENGLISH_BULLDOGGE:
                str = "Olde English Bulldogge";
                break;
            case OLDE_PIT_BULLDOGGE:
                str = "Olde Pit Bulldogge";
                break;
            case OLDE_STAFF_BULLDOGGE:
                str = "Olde Staff Bulldogge";
                break;
            case OLDE_VICTORIAN_BULLDOGGE:
                str = "Olde Victorian Bulldogge";
                break;
            case ORI_PEI:
                str = "Ori Pei";
                break;
            case ORIGINAL_ENGLISH_BULLDOGGE:
                str = "Original English Bulldogge";
                break;
            case ORIGINAL_MOUNTAIN_CUR:
                str = "Original Mountain Cur";
                break;
            case OTHER_MIX:
                str = "Other Mix";
                break;
            case OTTERHOUND_MIX:
                str = "Otterhound Mix";
                break;
            case OTTO_BULLDOG:
                str = "Otto Bulldog";
                break;
            case OWCZAREK_PODHALANSKI:
                str = "Owczarek Podhalanski";
                break;
            // A bracketed part of the text need not match the name: PAKISTANI_BULL_DOG_GULL_DONG
            // gives "Pakistani Bull Dog (Gull Dong)", with brackets the name does not show.
            case PAKISTANI_BULL_DOG_GULL_DONG:
                str = "Pakistani Bull Dog (Gull Dong)";
                break;
            case PAKISTANI_BULL_TERRIER_PAKISTANI_GULL_TERR:
                str = "Pakistani Bull Terrier (Pakistani Gull Terr)";
                break;
            case PAKISTANI_MASTIFF_PAKISANI_BULLY_KUTTA:
                str = "Pakistani Mastiff (Pakisani Bully Kutta)";
                break;
            case PAKISTANI_SHEPHERD_DOG_BHAGYARI_KUTTA:
                str = "Pakistani Shepherd Dog (Bhagyari Kutta)";
                break;
            case PAKISTANI_TAZI_HOUND:
                str = "Pakistani Tazi Hound";
                break;
            case PAKISTANI_VIKHAN_DOG:
                str = "Pakistani Vikhan Dog";
                break;
            case PANDA_SHEPHERD:
                str = "Panda Shepherd";
                break;
            case PAPASTZU:
                str = "Papastzu";
                break;
            case PAPERANIAN:
                str = "Paperanian";
                break;
            case PAPI_POO:
                str = "Papi-poo";
                break;
            case PAPICHON:
                str = "Papichon";
                break;
            case PAPIGRIFFON:
                str = "Papigriffon";
                break;
            case PAPIJACK:
                str = "Papijack";
                break;
            case PAPILLON_MIX:
                str = "Papillon Mix";
                break;
            case PAPIMO:
                str = "Papimo";
                break;
            case PAPITESE:
                str = "Papitese";
                break;
            case PAPSHUND:
                str = "Papshund";
                break;
            case PARIAH_DOG:
                str = "Pariah Dog";
                break;
            case PARNELLS_CAROLINA_CUR:
                str = "Parnells Carolina Cur";
                break;
            case PARSON_RUSSELL_TERRIER_MIX:
                str = "Parson Russell Terrier Mix";
                break;
            case PATTERDALE_TERRIER_MIX:
                str = "Patterdale Terrier Mix";
                break;
            case PATTERJACK:
                str = "Patterjack";
                break;
            case PATTERLAND_TERRIER:
                str = "Patterland Terrier";
                break;
            case PATTON_TERRIER:
                str = "Patton Terrier";
                break;
            case PEAGLE:
                str = "Peagle";
                break;
            case PEEK_A_POM:
                str = "Peek-A-Pom";
                break;
            case PEKA_A_WEST:
                str = "Peka-A-West";
                break;
            case PEKALIER:
                str = "Pekalier";
                break;
            case PEKARIN:
                str = "Pekarin";
                break;
            case PEKE_A_CHON:
                str = "Peke-A-Chon";
                break;
            case PEKE_A_PAP:
                str = "Peke-A-Pap";
                break;
            case PEKE_A_PIN:
                str = "Peke-A-Pin";
                break;
            case PEKE_A_TESE:
                str = "Peke-A-Tese";
                break;
            case PEKE_ITALIAN:
                str = "Peke-Italian";
                break;
            case PEKEHUND:
                str = "Pekehund";
                break;
            case PEKEPOO:
                str = "Pekepoo";
                break;
            case PEKINGESE_MIX:
                str = "Pekingese Mix";
                break;
            case PEMBROKE_COCKER_CORGI:
                str = "Pembroke Cocker Corgi";
                break;
            case PEMBROKE_SHELTIE:
                str = "Pembroke Sheltie";
                break;
            case PEMBROKE_WELSH_CORGI_MIX:
                str = "Pembroke Welsh Corgi Mix";
                break;
            case PENCIL_TAIL_FEIST:
                str = "Pencil-tail Feist";
                break;
            case PERDIGUERO_DE_BURGOS:
                str = "Perdiguero de Burgos";
                break;
            case PERDIGUERO_NAVARRO:
                str = "Perdiguero Navarro";
                break;
            case PERRO_CIMARRON:
                str = "Perro Cimarron";
                break;
            case PERRO_DE_PASTOR_MALLORQUIN:
                str = "Perro de Pastor Mallorquin";
                break;
            case PERRO_DE_PRESA_CANARIO:
                str = "Perro de Presa Canario";
                break;
            case PERRO_DE_PRESA_CANARIO_MIX:
                str = "Perro de Presa Canario Mix";
                break;
            case PERRO_DE_PRESA_MALLORQUIN:
                str = "Perro de Presa Mallorquin";
                break;
            case PERRO_DOGO_MALLORQUIN:
                str = "Perro dogo Mallorquin";
                break;
            case PERRO_RATONERO_ANDALUZ:
                str = "Perro Ratonero Andaluz";
                break;
            case PERUVIAN_INCA_ORCHID:
                str = "Peruvian Inca Orchid";
                break;
            case PERUVIAN_INCA_ORCHID_MIX:
                str = "Peruvian Inca Orchid Mix";
                break;
            case PETIT_BASSET_GRIFFON_VENDEEN_MIX:
                str = "Petit Basset Griffon Vendeen Mix";
                break;
            case PETIT_BLUE_DE_GASCONGNE:
                str = "Petit Blue De Gascongne";
                break;
            case PETIT_BRABANCON:
                str = "Petit Brabancon";
                break;
            case PETIT_GASCON_SAINTONGEOIS:
                str = "Petit Gascon Saintongeois";
                break;
            case PETITE_GOLDENDOODLE:
                str = "Petite Goldendoodle";
                break;
            case PETITE_LABRADOODLE:
                str = "Petite Labradoodle";
                break;
            case PHARAOH_HOUND_MIX:
                str = "Pharaoh Hound Mix";
                break;
            case PHU_QUOC_RIDGEBACK_DOG:
                str = "Phu Quoc Ridgeback Dog";
                break;
            case PICARDY_SPANIEL:
                str = "Picardy Spaniel";
                break;
            case PIN_TZU:
                str = "Pin-Tzu";
                break;
            case PINERANIAN:
                str = "Pineranian";
                break;
            case PINNY_POO:
                str = "Pinny-Poo";
                break;
            case PIT_BULL_TERRIER:
                str = "Pit Bull Terrier";
                break;
            case PITWEILER:
                str = "Pitweiler";
                break;
            case PLICA:
                str = "Plica";
                break;
            case PLOTT_HOUND:
                str = "Plott Hound";
                break;
            case PLOTT_MIX:
                str = "Plott Mix";
                break;
            case PLUMMER_TERRIER:
                str = "Plummer Terrier";
                break;
            case POCKET_BEAGLE:
                str = "Pocket Beagle";
                break;
            case POCKET_PITBULL:
                str = "Pocket Pitbull";
                break;
            case POINTER_BAY:
                str = "Pointer Bay";
                break;
            case POINTER_MIX:
                str = "Pointer Mix";
                break;
            case POITEVIN:
                str = "Poitevin";
                break;
            case POLISH_HOUND:
                str = "Polish Hound";
                break;
            case POLISH_LOWLAND_SHEEPDOG_MIX:
                str = "Polish Lowland Sheepdog Mix";
                break;
            case POLISH_TATRA_SHEEPDOG:
                str = "Polish Tatra Sheepdog";
                break;
            case POM_TERRIER:
                str = "Pom Terrier";
                break;
            case POM_A_NAUZE:
                str = "Pom-A-Nauze";
                break;
            case POM_A_PUG:
                str = "Pom-A-Pug";
                break;
            case POM_COTON:
                str = "Pom-Coton";
                break;
            case POM_SHI:
                str = "Pom-Shi";
                break;
            case POM_SILK:
                str = "Pom-Silk";
                break;
            case POMAPOO:
                str = "Pomapoo";
                break;
            case POMCHI:
                str = "Pomchi";
                break;
            case POMEAGLE:
                str = "Pomeagle";
                break;
            case POMERANIAN_MIX:
                str = "Pomeranian Mix";
                break;
            case POMERAT:
                str = "Pomerat";
                break;
            case POMIMO:
                str = "Pomimo";
                break;
            case POMSTON:
                str = "Pomston";
                break;
            case POO_SHI:
                str = "Poo-Shi";
                break;
            case POO_TON:
                str = "Poo-Ton";
                break;
            case POOCHIN:
                str = "Poochin";
                break;
            case POODLE:
                str = "Poodle";
                break;
            case POODLE_MIX:
                str = "Poodle Mix";
                break;
            case POODLE_STANDARD_MIX:
                str = "Poodle Standard Mix";
                break;
            case POOGLE:
                str = "Poogle";
                break;
            case POOLKY:
                str = "Poolky";
                break;
            case POOS:
                str = "Poos";
                break;
            case POOTALIAN:
                str = "Pootalian";
                break;
            case POOVANESE:
                str = "Poovanese";
                break;
            case PORCELAINE:
                str = "Porcelaine";
                break;
            case PORTUGUESE_PODENGO:
                str = "Portuguese Podengo";
                break;
            case PORTUGUESE_PODENGO_MIX:
                str = "Portuguese Podengo Mix";
                break;
            case PORTUGUESE_PODENGO_PEQUENO:
                str = "Portuguese Podengo Pequeno";
                break;
            case PORTUGUESE_PODENGO_PEQUENO_MIX:
                str = "Portuguese Podengo Pequeno Mix";
                break;
            case PORTUGUESE_POINTER:
                str = "Portuguese Pointer";
                break;
            case PORTUGUESE_POINTER_MIX:
                str = "Portuguese Pointer Mix";
                break;
            case PORTUGUESE_WATER_DOG_MIX:
                str = "Portuguese Water Dog Mix";
                break;
            case POSAVAC_HOUND:
                str = "Posavac Hound";
                break;
            case POSHIES:
                str = "Poshies";
                break;
            case POTSDAM_GREYHOUND:
                str = "Potsdam Greyhound";
                break;
            case POWDERPAP:
                str = "Powderpap";
                break;
            case PRAZSKY_KRYSAVIK:
                str = "Prazsky Krysavik";
                break;
            case PRESA_CANARIO:
                str = "Presa Canario";
                break;
            case PUDELPOINTER:
                str = "Pudelpointer";
                break;
            case PUG_MIX:
                str = "Pug Mix";
                break;
            case PUG_A_MO:
                str = "Pug-A-Mo";
                break;
            case PUG_COTON:
                str = "Pug-Coton";
                break;
            case PUG_ZU:
                str = "Pug-Zu";
                break;
            case PUGAIRN:
                str = "Pugairn";
                break;
            case PUGALIER:
                str = "Pugalier";
                break;
            case PUGAPOO:
                str = "Pugapoo";
                break;
            case PUGESE:
                str = "Pugese";
                break;
            case PUGGAT:
                str = "Puggat";
                break;
            case PUGGIT:
                str = "Puggit";
                break;
            case PUGGLE:
                str = "Puggle";
                break;
            case PUGHASA:
                str = "Pughasa";
                break;
            case PUGINESE:
                str = "Puginese";
                break;
            case PUGLAND:
                str = "Pugland";
                break;
            case PUGOTTIE:
                str = "Pugottie";
                break;
            case PUGSHIRE:
                str = "Pugshire";
                break;
            case PUGWICH:
                str = "Pugwich";
                break;
            case PULI_MIX:
                str = "Puli Mix";
                break;
            case PUMI:
                str = "Pumi";
                break;
            case PUMI_MIX:
                str = "Pumi Mix";
                break;
            case PUNGSAN_DOG:
                str = "Pungsan Dog";
                break;
            case PUSHON:
                str = "Pushon";
                break;
            case PYRADOR:
                str = "Pyrador";
                break;
            case PYREDOODLE:
                str = "Pyredoodle";
                break;
            case PYRENEAN_MASTIFF:
                str = "Pyrenean Mastiff";
                break;
            case PYRENEAN_MOUNTAIN_DOG:
                str = "Pyrenean Mountain Dog";
                break;
            case PYRENEAN_SHEPHERD:
                str = "Pyrenean Shepherd";
                break;
            case PYRENEAN_SHEPHERD_MIX:
                str = "Pyrenean Shepherd Mix";
                break;
            case QUEEN_ELIZABETH_POCKET_BEAGLE:
                str = "Queen Elizabeth Pocket Beagle";
                break;
            case QUEENSLAND_HEELER:
                str = "Queensland Heeler";
                break;
            case RAFEIRO_DO_ALENTEJO:
                str = "Rafeiro do Alentejo";
                break;
            case RAFEIRO_DO_ALENTEJO_MIX:
                str = "Rafeiro do Alentejo Mix";
                break;
            case RAGGLE:
                str = "Raggle";
                break;
            case RAJAPALYAM:
                str = "Rajapalyam";
                break;
            case RAMPUR_GREYHOUND:
                str = "Rampur Greyhound";
                break;
            case RASHON:
                str = "Rashon";
                break;
            case RASTREADOR_BRASILEIRO:
                str = "Rastreador Brasileiro";
                break;
            case RAT_TERRIER_MIX:
                str = "Rat Terrier Mix";
                break;
            case RAT_A_PAP:
                str = "Rat-A-Pap";
                break;
            case RAT_CHA:
                str = "Rat-Cha";
                break;
            case RATESE:
                str = "Ratese";
                break;
            case RATSHI_TERRIER:
                str = "Ratshi Terrier";
                break;
            case RATSHIRE_TERRIER:
                str = "Ratshire Terrier";
                break;
            case RATTLE:
                str = "Rattle";
                break;
            case RATTLE_GRIFFON:
                str = "Rattle Griffon";
                break;
            case REAGLE:
                str = "Reagle";
                break;
            case REDBONE_COONHOUND_MIX:
                str = "Redbone Coonhound Mix";
                break;
            case RHODESIAN_RIDGEBACK_MIX:
                str = "Rhodesian Ridgeback Mix";
                break;
            case ROMAN_ROTTWEILER:
                str = "Roman Rottweiler";
                break;
            case ROTT_PEI:
                str = "Rott Pei";
                break;
            case ROTTAF:
                str = "Rottaf";
                break;
            case ROTTERMAN:
                str = "Rotterman";
                break;
            case ROTTLE:
                str = "Rottle";
                break;
            case ROTTWEILER_MIX:
                str = "Rottweiler Mix";
                break;
            case RUMANIAN_SHEEPDOG:
                str = "Rumanian Sheepdog";
                break;
            case RUS_A_PEI:
                str = "Rus-A-Pei";
                break;
            case RUSSELL_TERRIER:
                str = "Russell Terrier";
                break;
            case RUSSELL_TERRIER_MIX:
                str = "Russell Terrier Mix";
                break;
            case RUSSIAN_BEAR_SCHNAUZER:
                str = "Russian Bear Schnauzer";
                break;
            case RUSSIAN_HARLEQUIN_HOUND:
                str = "Russian Harlequin Hound";
                break;
            case RUSSIAN_HOUND:
                str = "Russian Hound";
                break;
            case RUSSIAN_SPANIEL:
                str = "Russian Spaniel";
                break;
            case RUSSIAN_TOY:
                str = "Russian Toy";
                break;
            case RUSSIAN_TOY_MIX:
                str = "Russian Toy Mix";
                break;
            case RUSSIAN_TSVETNAYA_BOLONKA:
                str = "Russian Tsvetnaya Bolonka";
                break;
            case RUSSIAN_WOLFHOUND:
                str = "Russian Wolfhound";
                break;
            case RUSSO_EUROPEAN_LAIKA:
                str = "Russo-European Laika";
                break;
            case RUSTRALIAN_TERRIER:
                str = "Rustralian Terrier";
                break;
            case SAARLOOSWOLFHOND:
                str = "Saarlooswolfhond";
                break;
            case SABUESOS_ESPANOLES:
                str = "Sabuesos Espanoles";
                break;
            case SAGE_ASHAYERI:
                str = "Sage Ashayeri";
                break;
            case SAGE_KOOCHEE:
                str = "Sage Koochee";
                break;
            case SAGE_MAZANDARANI:
                str = "Sage Mazandarani";
                break;
            case SAINT_BERDOODLE:
                str = "Saint Berdoodle";
                break;
            case SAINT_BERMASTIFF:
                str = "Saint Bermastiff";
                break;
            case SAINT_BERNARD_MIX:
                str = "Saint Bernard Mix";
                break;
            case SAINT_BERNESE:
                str = "Saint Bernese";
                break;
            case SAINT_DANE:
                str = "Saint Dane";
                break;
            case SAINT_PYRENEES:
                str = "Saint Pyrenees";
                break;
            case SALUKI_MIX:
                str = "Saluki Mix";
                break;
            case SAMOYED_MIX:
                str = "Samoyed Mix";
                break;
            case SANSHU_DOG:
                str = "Sanshu Dog";
                break;
            case SAPSARI:
                str = "Sapsari";
                break;
            case SARPLANINAC:
                str = "Sarplaninac";
                break;
            case SCEAGLE:
                str = "Sceagle";
                break;
            case SCHAPENDOES:
                str = "Schapendoes";
                break;
            case SCHAPENDOES_MIX:
                str = "Schapendoes Mix";
                break;
            case SCHAPSO:
                str = "Schapso";
                break;
            case SCHILLER_HOUND:
                str = "Schiller Hound";
                break;
            case SCHIP_A_POM:
                str = "Schip-A-Pom";
                break;
            case SCHIPESE:
                str = "Schipese";
                break;
            case SCHIPPER_POO:
                str = "Schipper-Poo";
                break;
            case SCHIPPERKE_MIX:
                str = "Schipperke Mix";
                break;
            case SCHNAU_TZU:
                str = "Schnau-Tzu";
                break;
            case SCHNAUZERS:
                str = "Schnauzers";
                break;
            case SCHNEAGLE:
                str = "Schneagle";
                break;
            case SCHNEKINGESE:
                str = "Schnekingese";
                break;
            case SCHNESE:
                str = "Schnese";
                break;
            case SCHNOCKER:
                str = "Schnocker";
                break;
            case SCHNOODLE:
                str = "Schnoodle";
                break;
            case SCHNUG:
                str = "Schnug";
                break;
            case SCHWEENIE:
                str = "Schweenie";
                break;
            case SCO_SHI:
                str = "Sco-Shi";
                break;
            case SCOBO_TERRIER:
                str = "Scobo Terrier";
                break;
            case SCOLAND_TERRIER:
                str = "Scoland Terrier";
                break;
            case SCOLDEN_TERRIER:
                str = "Scolden Terrier";
                break;
            case SCOODLE:
                str = "Scoodle";
                break;
            case SCORKIE:
                str = "Scorkie";
                break;
            case SCOTCH_COLLIE:
                str = "Scotch Collie";
                break;
            case SCOTCHI:
                str = "Scotchi";
                break;
            case SCOTCHON:
                str = "Scotchon";
                break;
            case SCOTTI_APSO:
                str = "Scotti Apso";
                break;
            case SCOTTISH_COCKER:
                str = "Scottish Cocker";
                break;
            case SCOTTISH_DEERHOUND_MIX:
                str = "Scottish Deerhound Mix";
                break;
            case SCOTTISH_TERRIER_MIX:
                str = "Scottish Terrier Mix";
                break;
            case SCOTTISH_SKYE_TERRIER:
                str = "Scottish-Skye Terrier";
                break;
            case SEALYDALE_TERRIER:
                str = "Sealydale Terrier";
                break;
            case SEALYHAM_TERRIER_MIX:
                str = "Sealyham Terrier Mix";
                break;
            case SEGUGIO_ITALIANO:
                str = "Segugio Italiano";
                break;
            case SEIDENSPITZ:
                str = "Seidenspitz";
                break;
            case SEPPALA_SIBERIAN_SLEDDOG:
                str = "Seppala Siberian Sleddog";
                break;
            case SERBIAN_DEFENCE_DOG:
                str = "Serbian Defence Dog";
                break;
            case SHAR_PEI:
                str = "Shar-Pei";
                break;
            case SHAR_POO:
                str = "Shar-Poo";
                break;
            case SHARBERIAN_HUSKY:
                str = "Sharberian Husky";
                break;
            case SHARBO:
                str = "Sharbo";
                break;
            case SHARMATIAN:
                str = "Sharmatian";
                break;
            case SHARP_EAGLE:
                str = "Sharp Eagle";
                break;
            case SHEEPADOODLE:
                str = "Sheepadoodle";
                break;
            case SHEL_AUSSIE:
                str = "Shel-Aussie";
                break;
            case SHELCHON:
                str = "Shelchon";
                break;
            case SHELESTIE:
                str = "Shelestie";
                break;
            case SHELILLON:
                str = "Shelillon";
                break;
            case SHELTIDOODLE:
                str = "Sheltidoodle";
                break;
            case SHELTIE_INU:
                str = "Sheltie Inu";
                break;
            case SHELTIE_PUG:
                str = "Sheltie Pug";
                break;
            case SHELTIE_SHEPHERD:
                str = "Sheltie Shepherd";
                break;
            case SHELTIE_TZU:
                str = "Sheltie Tzu";
                break;
            case SHEPADOODLE:
                str = "Shepadoodle";
                break;
            case SHEPRADOR:
                str = "Sheprador";
                break;
            case SHETLAND_SHEEPDOG_MIX:
                str = "Shetland Sheepdog Mix";
                break;
            case SHIBA_INU_MIX:
                str = "Shiba Inu Mix";
                break;
            case SHIBOS:
                str = "Shibos";
                break;
            case SHICHI:
                str = "ShiChi";
                break;
            case SHICHON:
                str = "Shichon";
                break;
            case SHIFFON:
                str = "Shiffon";
                break;
            case SHIH_APSO:
                str = "Shih Apso";
                break;
            case SHIH_TZU_MIX:
                str = "Shih Tzu Mix";
                break;
            case SHIH_MO:
                str = "Shih-Mo";
                break;
            case SHIH_POO:
                str = "Shih-Poo";
                break;
            case SHIKA_INUS:
                str = "Shika Inus";
                break;
            case SHIKOKU_MIX:
                str = "Shikoku Mix";
                break;
            case SHILOH_SHEPHERD:
                str = "Shiloh Shepherd";
                break;
            case SHINESE:
                str = "Shinese";
                break;
            case SHIRANIAN:
                str = "Shiranian";
                break;
            case SHOCKER:
                str = "Shocker";
                break;
            case SHOCKERD:
                str = "Shockerd";
                break;
            case SHOLLIE:
                str = "Shollie";
                break;
            case SHORGI:
                str = "Shorgi";
                break;
            case SHORKIE_TZU:
                str = "Shorkie Tzu";
                break;
            case SHORTY_BULL:
                str = "Shorty Bull";
                break;
            case SHUG:
                str = "Shug";
                break;
            case SIBERCAAN:
                str = "Sibercaan";
                break;
            case SIBERIAN_COCKER:
                str = "Siberian Cocker";
                break;
            case SIBERIAN_HUSKY_MIX:
                str = "Siberian Husky Mix";
                break;
            case SIBERIAN_INDIAN_DOG:
                str = "Siberian Indian Dog";
                break;
            case SIBERIAN_LAIKAS:
                str = "Siberian Laikas";
                break;
            case SIBERIAN_RETRIEVER:
                str = "Siberian Retriever";
                break;
            case SIBERIAN_SHIBA:
                str = "Siberian Shiba";
                break;
            case SIBERPOO:
                str = "Siberpoo";
                break;
            case SILKCHON:
                str = "Silkchon";
                break;
            case SILKEN_WINDHOUND:
                str = "Silken Windhound";
                break;
            case SILKESE:
                str = "Silkese";
                break;
            case SILKIN:
                str = "Silkin";
                break;
            case SILKINESE:
                str = "Silkinese";
                break;
            case SILKLAND_TERRIER:
                str = "Silkland Terrier";
                break;
            case SILKSHUND:
                str = "Silkshund";
                break;
            case SILKY_COCKER:
                str = "Silky Cocker";
                break;
            case SILKY_COTON:
                str = "Silky Coton";
                break;
            case SILKY_JACK:
                str = "Silky Jack";
                break;
            case SILKY_PUG:
                str = "Silky Pug";
                break;
            case SILKY_TERRIER_MIX:
                str = "Silky Terrier Mix";
                break;
            case SILKY_TZU:
                str = "Silky Tzu";
                break;
            case SILKY_LHASA:
                str = "Silky-Lhasa";
                break;
            case SILKY_PIN:
                str = "Silky-Pin";
                break;
            case SILKYHUAHUA:
                str = "Silkyhuahua";
                break;
            case SILKZER:
                str = "Silkzer";
                break;
            case SIMAKU:
                str = "Simaku";
                break;
            case SKIP_SHZU:
                str = "Skip-Shzu";
                break;
            case SKYE_TERRIER_MIX:
                str = "Skye Terrier Mix";
                break;
            case SKYPOO:
                str = "Skypoo";
                break;
            case SLOUGHI:
                str = "Sloughi";
                break;
            case SLOUGHI_MIX:
                str = "Sloughi Mix";
                break;
            case SLOVAKIAN_HOUND:
                str = "Slovakian Hound";
                break;
            case SLOVAKIAN_ROUGH_HAIRED_POINTER:
                str = "Slovakian Rough Haired Pointer";
                break;
            case SLOVENSKY_CUVAC:
                str = "Slovensky Cuvac";
                break;
            case SLOVENSKY_CUVAC_MIX:
                str = "Slovensky Cuvac Mix";
                break;
            case SMALANDSSTOVARE:
                str = "Smalandsstovare";
                break;
            case SMALL_GREEK_DOMESTIC_DOG:
                str = "Small Greek Domestic Dog";
                break;
            case SMALL_MUNSTERLANDER:
                str = "Small Munsterlander";
                break;
            case SMALL_MUNSTERLANDER_POINTER:
                str = "Small Munsterlander Pointer";
                break;
            case SMALL_MUNSTERLANDER_POINTER_MIX:
                str = "Small Munsterlander Pointer Mix";
                break;
            case SMALL_SWISS_HOUND:
                str = "Small Swiss Hound";
                break;
            case SMOOTH_FOX_TERRIER_MIX:
                str = "Smooth Fox Terrier Mix";
                break;
            case SNIFFON:
                str = "Sniffon";
                break;
            case SNORKIE:
                str = "Snorkie";
                break;
            case SOFT_COATED_GOLDEN:
                str = "Soft Coated Golden";
                break;
            case SOFT_COATED_WHEATEN_TERRIER_MIX:
                str = "Soft Coated Wheaten Terrier Mix";
                break;
            case SOFT_COATED_WHEATZER:
                str = "Soft Coated Wheatzer";
                break;
            case SOFT_COATED_WOXER:
                str = "Soft Coated Woxer";
                break;
            case SOUTH_RUSSIAN_OVTCHARKA:
                str = "South Russian Ovtcharka";
                break;
            case SPANADOR:
                str = "Spanador";
                break;
            case SPANGOLD_RETRIEVER:
                str = "Spangold Retriever";
                break;
            case SPANIEL_DE_PONT_AUDEMER:
                str = "Spaniel de Pont-Audemer";
                break;
            case SPANISH_BULLDOG:
                str = "Spanish Bulldog";
                break;
            case SPANISH_HOUND:
                str = "Spanish Hound";
                break;
            case SPANISH_MASTIFF:
                str = "Spanish Mastiff";
                break;
            case SPANISH_MASTIFF_MIX:
                str = "Spanish Mastiff Mix";
                break;
            case SPANISH_WATER_DOG:
                str = "Spanish Water Dog";
                break;
            case SPANISH_WATER_DOG_MIX:
                str = "Spanish Water Dog Mix";
                break;
            case SPINONE_ITALIANO_MIX:
                str = "Spinone Italiano Mix";
                break;
            case SPREAGLE:
                str = "Spreagle";
                break;
            case SPRINGER_SPANIEL:
                str = "Springer Spaniel";
                break;
            case SPRINGERDOODLE:
                str = "Springerdoodle";
                break;
            case SRPSKI_GONIC:
                str = "Srpski Gonic";
                break;
            case SRPSKI_PLANINSKI_GONIC:
                str = "Srpski Planinski Gonic";
                break;
            case SRPSKI_TROBOJNI_GONIC:
                str = "Srpski Trobojni Gonic";
                break;
            case ST_WEILER:
                str = "St. Weiler";
                break;
            // Spacing around a period is not uniform. ST_GERMAIN_POINTING_DOG gives "St.Germain
            // Pointing Dog" with no space, while ST_WEILER above gives "St. Weiler".
            case ST_GERMAIN_POINTING_DOG:
                str = "St.Germain Pointing Dog";
                break;
            case STABYHOUN:
                str = "Stabyhoun";
                break;
            case STABYHOUN_MIX:
                str = "Stabyhoun Mix";
                break;
            case STAFFORDSHIRE_BULL_TERRIER_MIX:
                str = "Staffordshire Bull Terrier Mix";
                break;
            case STAGHOUND:
                str = "Staghound";
                break;
            case STANDARD_AMERICAN_ESKIMO:
                str = "Standard American Eskimo";
                break;
            case STANDARD_POODLE:
                str = "Standard Poodle";
                break;
            case STANDARD_SCHNAUZER_MIX:
                str = "Standard Schnauzer Mix";
                break;
            case STANDARD_SCHNOODLE:
                str = "Standard Schnoodle";
                break;
            case STEPHENS_STOCK_MOUNTAIN_CUR:
                str = "Stephens Stock Mountain Cur";
                break;
            case STICHELHAAR:
                str = "Stichelhaar";
                break;
            case STRELLUFSTOVER:
                str = "Strellufstover";
                break;
            case STUMPY_TAIL_CATTLE_DOG:
                str = "Stumpy Tail Cattle Dog";
                break;
            case STYRIAN_ROUGHHAIRED_MOUNTAIN_HOUND:
                str = "Styrian Roughhaired Mountain Hound";
                break;
            case SUSSEX_SPANIEL_MIX:
                str = "Sussex Spaniel Mix";
                break;
            case SWEDISH_ELKHOUND:
                str = "Swedish Elkhound";
                break;
            case SWEDISH_LAPPHUND:
                str = "Swedish Lapphund";
                break;
            case SWEDISH_LAPPHUND_MIX:
                str = "Swedish Lapphund Mix";
                break;
            case SWEDISH_VALLHUND:
                str = "Swedish Vallhund";
                break;
            case SWEDISH_VALLHUND_MIX:
                str = "Swedish Vallhund Mix";
                break;
            case SWISS_HOUND:
                str = "Swiss Hound";
                break;
            case SWISS_LAUFHUNDS:
                str = "Swiss Laufhunds";
                break;
            case SWISS_SHORTHAIRED_PINSCHER:
                str = "Swiss Shorthaired Pinscher";
                break;
            case SWISSNEESE:
                str = "Swissneese";
                break;
            case SWISSY_SAINT:
                str = "Swissy Saint";
                break;
            case TACO_TERRIER:
                str = "Taco Terrier";
                break;
            case TAHLTAN_BEAR_DOG:
                str = "Tahltan Bear Dog";
                break;
            case TAIGAN:
                str = "Taigan";
                break;
            case TAMASKAN_DOG:
                str = "Tamaskan Dog";
                break;
            case TASY:
                str = "Tasy";
                break;
            case TEACUP_POODLE:
                str = "Teacup Poodle";
                break;
            case TEDDY_ROOSEVELT_TERRIER:
                str = "Teddy Roosevelt Terrier";
                break;
            case TELOMIAN:
                str = "Telomian";
                break;
            case TENTERFIELD_TERRIER:
                str = "Tenterfield Terrier";
                break;
            case TEPEIZEUINTLI:
                str = "Tepeizeuintli";
                break;
            case TEXAS_BLUE_LACY:
                str = "Texas Blue Lacy";
                break;
            case TEXAS_HEELER:
                str = "Texas Heeler";
                break;
            case THAI_BANGKAEW_DOG:
                str = "Thai Bangkaew Dog";
                break;
            case THAI_RIDGEBACK_MIX:
                str = "Thai Ridgeback Mix";
                break;
            case THORNBURG_FEIST:
                str = "Thornburg Feist";
                break;
            case TIBALIER:
                str = "Tibalier";
                break;
            case TIBETAN_CHIN:
                str = "Tibetan Chin";
                break;
            case TIBETAN_KYIAPSO:
                str = "Tibetan KyiApso";
                break;
            case TIBETAN_MASTIFF_MIX:
                str = "Tibetan Mastiff Mix";
                break;
            case TIBETAN_PUG:
                str = "Tibetan Pug";
                break;
            case TIBETAN_SPANIEL_MIX:
                str = "Tibetan Spaniel Mix";
                break;
            case TIBETAN_TERRIER_MIX:
                str = "Tibetan Terrier Mix";
                break;
            case TIMBER_WOLF:
                str = "Timber Wolf";
                break;
            case TITAN_BULL_DOGGE:
                str = "Titan Bull-Dogge";
                break;
            case TITAN_TERRIER:
                str = "Titan Terrier";
                break;
            case TORKIE:
                str = "Torkie";
                break;
            case TORNJAK:
                str = "Tornjak";
                break;
            // TOSA and TOSA_INU are separate constants with texts "Tosa" and "Tosa Inu", and each
            // has its own Mix constant.
            case TOSA:
                str = "Tosa";
                break;
            case TOSA_INU_MIX:
                str = "Tosa Inu Mix";
                break;
            case TOSA_MIX:
                str = "Tosa Mix";
                break;
            case TOXIRN:
                str = "Toxirn";
                break;
            case TOY_AMERICAN_ESKIMO:
                str = "Toy American Eskimo";
                break;
            case TOY_AUSTRALIAN_SHEPHERD:
                str = "Toy Australian Shepherd";
                break;
            case TOY_FOX_PINSCHER:
                str = "Toy Fox Pinscher";
                break;
            case TOY_FOX_TERRIER_MIX:
                str = "Toy Fox Terrier Mix";
                break;
            case TOY_FOXILLON:
                str = "Toy Foxillon";
                break;
            case TOY_GERMAN_SPITZ:
                str = "Toy German Spitz";
                break;
            case TOY_MANCHESTER_TERRIER:
                str = "Toy Manchester Terrier";
                break;
            case TOY_POODLE:
                str = "Toy Poodle";
                break;
            case TOY_POXER:
                str = "Toy Poxer";
                break;
            case TOY_RAT_DOXIE:
                str = "Toy Rat Doxie";
                break;
            case TRANSYLVANIAN_HOUND:
                str = "Transylvanian Hound";
                break;
            case TREEING_CUR:
                str = "Treeing Cur";
                break;
            case TREEING_TENNESSEE_BRINDLE:
                str = "Treeing Tennessee Brindle";
                break;
            case TREEING_TENNESSEE_BRINDLE_MIX:
                str = "Treeing Tennessee Brindle Mix";
                break;
            case TREEING_WALKER_COONHOUND:
                str = "Treeing Walker Coonhound";
                break;
            case TREEING_WALKER_COONHOUND_MIX:
                str = "Treeing Walker Coonhound Mix";
                break;
            case TUAREG_SLOUGHI:
                str = "Tuareg Sloughi";
                break;
            case TWATHA_UTONAGAN:
                str = "Twatha Utonagan";
                break;
            case TYROLER_BRACKE:
                str = "Tyroler Bracke";
                break;
            case TZU_BASSET:
                str = "Tzu Basset";
                break;
            case ULTIMATE_MASTIFF:
                str = "Ultimate Mastiff";
                break;
            case UTONAGAN:
                str = "Utonagan";
                break;
            case VALLEY_BULLDOG:
                str = "Valley Bulldog";
                break;
            case VANGUARD_BULLDOG:
                str = "Vanguard Bulldog";
                break;
            case VICTORIAN_BOSTON_BULLDOG:
                str = "Victorian Boston Bulldog";
                break;
            case VICTORIAN_BULLDOG:
                str = "Victorian Bulldog";
                break;
            case VILLANO_DE_LAS_ENCARTACIONES:
                str = "Villano de Las Encartaciones";
                break;
            case VIZSLA_MIX:
                str = "Vizsla Mix";
                break;
            case VOLPINO_ITALIANO:
                str = "Volpino Italiano";
                break;
            case VUCCIRISCU:
                str = "Vucciriscu";
                break;
            case WAUZER:
                str = "Wauzer";
                break;
            case WEE_CHON:
                str = "Wee-Chon";
                break;
            case WEERANIAN:
                str = "Weeranian";
                break;
            case WEIMARANER_MIX:
                str = "Weimaraner Mix";
                break;
            case WEIMARDOODLE:
                str = "Weimardoodle";
                break;
            case WEL_CHON:
                str = "Wel-Chon";
                break;
            case WELSH_CORGI:
                str = "Welsh Corgi";
                break;
            case WELSH_SHEEPDOG:
                str = "Welsh Sheepdog";
                break;
            case WELSH_SPRINGER_SPANIEL_MIX:
                str = "Welsh Springer Spaniel Mix";
                break;
            case WELSH_TERRIER_MIX:
                str = "Welsh Terrier Mix";
                break;
            case WESHI:
                str = "Weshi";
                break;
            case WEST_HIGHLAND_DOXIE:
                str = "West Highland Doxie";
                break;
            case WEST_HIGHLAND_WHITE_TERRIER_MIX:
                str = "West Highland White Terrier Mix";
                break;
            case WEST_OF_ARGYLL_TERRIER:
                str = "West of Argyll Terrier";
                break;
            case WEST_RUSSIAN_COURSING_HOUND:
                str = "West Russian Coursing Hound";
                break;
            case WEST_SIBERIAN_LAIKA:
                str = "West Siberian Laika";
                break;
            case WESTEKE:
                str = "Westeke";
                break;
            case WESTIE_STAFF:
                str = "Westie Staff";
                break;
            case WESTIE_LASO:
                str = "Westie-Laso";
                break;
            case WESTIEPOO:
                str = "Westiepoo";
                break;
            case WESTILLON:
                str = "Westillon";
                break;
            case WESTON:
                str = "Weston";
                break;
            case WESTPHALIAN_DACHSBRACKE:
                str = "Westphalian Dachsbracke";
                break;
            case WETTERHOUN:
                str = "Wetterhoun";
                break;
            case WHEATEN_TERRIER:
                str = "Wheaten Terrier";
                break;
            case WHIPPET_MIX:
                str = "Whippet Mix";
                break;
            case WHITE_ENGLISH_BULLDOG:
                str = "White English Bulldog";
                break;
            case WHITE_GERMAN_SHEPHERD:
                str = "White German Shepherd";
                break;
            case WHOODLES:
                str = "Whoodles";
                break;
            case WIRE_FOX_PINSCHER:
                str = "Wire Fox Pinscher";
                break;
            case WIRE_FOX_TERRIER_MIX:
                str = "Wire Fox Terrier Mix";
                break;
            case WIRE_HAIR_SNAUZER:
                str = "Wire Hair Snauzer";
                break;
            case WIRE_POO:
                str = "Wire-Poo";
                break;
            case WIREHAIRED_FOX_TERRIER:
                str = "Wirehaired Fox Terrier";
                break;
            case WIREHAIRED_POINTING_GRIFFON_MIX:
                str = "Wirehaired Pointing Griffon Mix";
                break;
            case WIREHAIRED_VIZSLA:
                str = "Wirehaired Vizsla";
                break;
            case WIREHAIRED_VIZSLA_MIX:
                str = "Wirehaired Vizsla Mix";
                break;
            case WIRELSH_TERRIER:
                str = "Wirelsh Terrier";
                break;
            case WOLADOR:
                str = "Wolador";
                break;
            case WOLAMUTE:
                str = "Wolamute";
                break;
            case WOLF_HYBRID:
                str = "Wolf Hybrid";
                break;
            case WOODLE:
                str = "Woodle";
                break;
            case WOWAUZER:
                str = "Wowauzer";
                break;
            case XOLOITZCUINTLI:
                str = "Xoloitzcuintli";
                break;
            case XOLOITZCUINTLI_MIX:
                str = "Xoloitzcuintli Mix";
                break;
            case YORANIAN:
                str = "Yoranian";
                break;
            case YORKIE_PIN:
                str = "Yorkie Pin";
                break;
            case YORKIE_RUSSELL:
                str = "Yorkie Russell";
                break;
            case YORKIE_APSO:
                str = "Yorkie-Apso";
                break;
            case YORKIE_TON:
                str = "Yorkie-ton";
                break;
            case YORKILLON:
                str = "Yorkillon";
                break;
            case YORKINESE:
                str = "Yorkinese";
                break;
            case YORKIPOO:
                str = "Yorkipoo";
                break;
            case YORKSHIRE_TERRIER_MIX:
                str = "Yorkshire Terrier Mix";
                break;
            case YORKTESE:
                str = "Yorktese";
                break;
            case YORWICH:
                str = "Yorwich";
                break;
            case YUGOSLAVIAN_HOUNDS:
                str = "Yugoslavian Hounds";
                break;
            case ZUCHON:
                str = "Zuchon";
                break;
            // Any constant without a case above falls through to Enum.toString(), which returns
            // name(). For a constant FOO_BAR the text is then "FOO_BAR", not a formatted label.
            default:
                str = super.toString();
                break;
        }
        // Every branch assigns a string literal or name(), so the result is never null. Literals
        // are interned, so repeated calls for one constant return the same String instance without
        // allocating.
        return str;
    }
}
