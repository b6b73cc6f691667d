package com.braribex.mytot.model.utils;

/**
 * Each line's comment gives the Russian term. Combined values like SIBLING or AUNT_UNCLE cover
 * either gender.
 */
public enum UserRelationType {
    HUSBAND, //Муж
    WIFE, //Жена
    BROTHER, //Брат
    SISTER, //Сестра
    SIBLING, //Брат/сестра
    MOTHER, //Мать
    FATHER, //Отец
    PARENT, //Родитель
    SON, //Сын
    DAUGHTER, //Дочь
    CHILD, //Ребенок
    AUNT, //Тетя
    UNCLE, //Дядя
    AUNT_UNCLE, //Тетя или дядя
    NEPHEW, //Племянник
    NIECE, //Племянница
    NEPHEW_NIECE, //Племянник или племяница
    FAMILY, //Родственник
    MALE_FRIEND, //Друг
    FEMALE_FRIEND, //Подруга
    FRIEND //Друг/подруга
}
