#!/usr/bin/env bash
set -e
cd "$(dirname "$0")"
T=$PWD/target/android
rm -rf target/classes $T/gen && mkdir -p $T/gen target/classes
L=(androidx.appcompat:appcompat{,-resources}:1.8.0 androidx.activity:activity{,-ktx}:1.10.1
  androidx.fragment:fragment:1.9.1 androidx.core:core{,-ktx}:1.16.0 androidx.core:core-viewtree:1.0.0
  androidx.lifecycle:lifecycle-{livedata{,-core,-core-ktx},process,runtime{,-ktx}-android,viewmodel{-android,-ktx,-savedstate-android}}:2.11.1
  androidx.lifecycle:lifecycle-common-jvm:2.11.1:jar androidx.savedstate:savedstate-{android,ktx}:1.4.0
  androidx.emoji2:emoji2{,-views-helper}:1.3.0 androidx.arch.core:core-{runtime:2.2.0,common:2.2.0:jar}
  androidx.annotation:annotation-{experimental:1.4.1,jvm:1.10.0:jar} androidx.collection:collection-jvm:1.6.0:jar
  androidx.concurrent:concurrent-futures:1.1.0:jar androidx.vectordrawable:vectordrawable{,-animated}:1.1.0
  androidx.versionedparcelable:versionedparcelable:1.1.1 androidx.profileinstaller:profileinstaller:1.4.0
  androidx.startup:startup-runtime:1.1.1 androidx.tracing:tracing-android:2.0.0
  androidx.swiperefreshlayout:swiperefreshlayout:1.2.0 com.google.dagger:hilt-android:2.60.1
  com.appsflyer:af-android-sdk:6.12.2 com.google.firebase:firebase-{common:21.0.0,components:18.0.0,annotations:16.2.0:jar}
  com.google.android.gms:play-services-{basement:18.3.0,tasks:18.1.0}
  androidx.test:monitor:1.8.0 androidx.test.espresso:espresso-idling-resource:3.7.0)
for x in customview cursoradapter drawerlayout interpolator loader viewpager; do L+=(androidx.$x:$x:1.0.0); done
[ -d $T/lib ] || {
  for a in "${L[@]}"; do
    [[ $a = *:jar ]] || a+=:aar
    mvn -q dependency:copy -Dartifact=$a -DoutputDirectory=$T/new
  done
  mv $T/new $T/lib
}
cd $T/lib
for f in *.aar; do unzip -qo $f -d ${f%.aar}; done
for j in *.jar */classes.jar */libs/*.jar; do [ -f $j ] && unzip -qo $j -d ../../classes; done
sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' */res/values*/*.xml
aapt package -f -m --auto-add-overlay -M ../../../src/main/AndroidManifest.xml -S ../../../src/main/res \
  $(printf -- '-S %s ' */res) -I /usr/share/android-framework-res/framework-res.apk -J ../gen -F ../res.apk \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | paste -sd:)
sed -i -E 's/^(.*int )ColorStateListItem_lStar(=.*)$/&\n\1ColorStateListItem_android_lStar\2/' $(find ../gen -name R.java)
javac -d ../../classes $(find ../gen -name R.java)
